/*
 * Swaps the share SDK's action listener for this adapter on the authorization screen of the
 * SinaWeibo and TencentWeibo platforms, and on other platforms turns off the pop-up animation. For
 * the two intercepted platforms, onCreate stores the platform's original listener in backListener
 * and registers this object. Whichever of onCancel, onComplete or onError fires first puts the
 * original listener back and forwards a result to it. onCreate also replaces the title bar content
 * with a single back image.
 */
package com.valvavan.adapter;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.AuthorizeAdapter;
import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.framework.WeiboActionListener;

import com.valvavan.ecloudnewspaper.R;
import com.valvavan.util.CommViewUtil;

import java.util.HashMap;

/**
 * 授权适配器
 */
public class WeiboShareAdapter extends AuthorizeAdapter implements View.OnClickListener,WeiboActionListener {

	/**
	 * Holds the listener the platform had before this adapter replaced it. It stays null on
	 * platforms that are not intercepted, so every callback checks for null before forwarding.
	 */
	private WeiboActionListener backListener;
	
	// 在这个方法中添加自定义的界面元素
	@Override
	public void onCreate() {
		String weiboName = getWeiboName();	
		
		// 新浪微博和腾讯微博拦截SDK的WeiboActionListener，其余平台禁用弹出动画
		if ("SinaWeibo".equals(weiboName) || "TencentWeibo".equals(weiboName)){
			interceptWeiboActionListener(weiboName);
        } else {
        	disablePopUpAnimation();
        }
		TitleLayout layout = getTitleLayout();
        // All default children of the title bar are removed, so the back image added below is its
        // only content.
        layout.removeAllViews();
        layout.setBackgroundResource(R.color.read_footbar_bg);
        
        ImageView imgView = new ImageView(getActivity());
    	imgView.setImageResource(R.drawable.l3_but_download_back);
    	ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(CommViewUtil.WrapContent, CommViewUtil.FillParent);
    	imgView.setLayoutParams(layoutParams);
    	imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    	imgView.setPadding(10, 0, 0, 0);
    	layout.addView(imgView);
    	imgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back image finishes the hosting activity without calling any of the
				// callbacks below.
				getActivity().finish();
			}
		});
	}
	
	private void interceptWeiboActionListener(String weiboName){
		AbstractWeibo weibo = AbstractWeibo.getWeibo(getActivity(),weiboName);
		// The original listener must be read before setWeiboActionListener(this) replaces it;
		// otherwise it could not be restored later.
		backListener = weibo.getWeiboActionListener();
        weibo.setWeiboActionListener(this);
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return super.onKeyEvent(keyCode, event);
	}
	
	@Override
	public void onCancel(AbstractWeibo arg0, int arg1) {
		// The original listener is restored in every branch, so later SDK events bypass this
		// adapter and it handles only one callback.
		arg0.setWeiboActionListener(backListener);
		// Only when arg1 is 1 is the cancel forwarded as a cancel. Any other value reaches the
		// original listener as onComplete with 1 and a null map.
		if(arg1==1){
			if(backListener != null){
				backListener.onCancel(arg0,arg1);
			}
		}else{
			if(backListener != null){
				backListener.onComplete(arg0,1,null);
			}
		}
		
	}

	@Override
	public void onComplete(AbstractWeibo arg0, int arg1,
			HashMap<String, Object> arg2) {
		// Both branches do the same thing: whether or not arg1 is 6, the original listener gets
		// onComplete with 1 and a null map, so the data in arg2 is not passed on.
		if(arg1==6){
			//重新设置原监听
			arg0.setWeiboActionListener(backListener);
			if(backListener != null){
				backListener.onComplete(arg0,1,null);
			}
		}else{
			//重新设置原监听
			arg0.setWeiboActionListener(backListener);
			if(backListener != null){
				backListener.onComplete(arg0,1,null);
			}
		}
	}

	@Override
	public void onError(AbstractWeibo arg0, int arg1, Throwable arg2) {
		// Only an arg1 of 1 is forwarded as an error, with the same code and throwable.
		if(arg1==1)	{
			//重新设置原监听
			arg0.setWeiboActionListener(backListener);
			if(backListener != null){
				backListener.onError(arg0,arg1,arg2);
			}
		}else{
			//重新设置原监听
			arg0.setWeiboActionListener(backListener);
			//将成功结果传给原监听
			if(backListener != null){
				backListener.onComplete(arg0,1,null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The cast throws ClassCastException if this listener is attached to a view that is not a
		// CheckedTextView.
		CheckedTextView ctv = (CheckedTextView) v;
		ctv.setChecked(!ctv.isChecked());
	}

}
