/*
 * Stand-in for the weibo SDK's AuthorizeAdapter (cn.sharesdk.framework.AuthorizeAdapter): the hook
 * through which an app customises the authorization page. AuthorizeActivity creates the subclass
 * named in the manifest and hands it the activity, the platform name and the title bar.
 */
package cn.sharesdk.framework;

import android.app.Activity;
import android.view.KeyEvent;

public class AuthorizeAdapter {

	private Activity _activity;
	private String _weiboName;
	private TitleLayout _titleLayout;
	private boolean _popUpAnimationDisabled;

	/** 授权页建好标题栏后调用 */
	public void onCreate() {
	}

	/** 授权页的按键，返回 true 表示已处理 */
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

	public Activity getActivity() {
		return _activity;
	}

	public String getWeiboName() {
		return _weiboName;
	}

	public TitleLayout getTitleLayout() {
		return _titleLayout;
	}

	/** 授权页打开、关闭时不要动画 */
	public void disablePopUpAnimation() {
		_popUpAnimationDisabled = true;
	}

	void init(Activity activity, String weiboName, TitleLayout titleLayout) {
		_activity = activity;
		_weiboName = weiboName;
		_titleLayout = titleLayout;
	}

	boolean isPopUpAnimationDisabled() {
		return _popUpAnimationDisabled;
	}
}
