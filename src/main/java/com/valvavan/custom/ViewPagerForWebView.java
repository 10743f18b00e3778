/*
 * A ViewPager whose intercept decision is gated by a flag that starts out false.
 */
package com.valvavan.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 只有setTouchIntercept(true)时才从子WebView手中拦截滑动的ViewPager
 */
public class ViewPagerForWebView extends ViewPager {

	private boolean _touchIntercept;

	public ViewPagerForWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Until this is set to true, onInterceptTouchEvent returns false and the children keep every
	 * gesture.
	 */
	public void setTouchIntercept(boolean touchIntercept) {
		_touchIntercept = touchIntercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// 始终交给父类记录手势状态，仅在允许时拦截
		boolean intercept = super.onInterceptTouchEvent(event);
		return _touchIntercept && intercept;
	}
}
