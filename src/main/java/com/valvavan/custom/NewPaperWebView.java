/*
 * A WebView that calls its listener's moveWebview on every move event and then passes the touch on
 * to normal WebView handling. The listener can react mid-gesture, and the page still receives the
 * event.
 */
package com.valvavan.custom;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 滑动时通知监听者的WebView（由监听者决定是否交给ViewPager翻页）
 */
public class NewPaperWebView extends WebView {

	private int _screenWidth;
	private OnTouchMoveListener _onTouchMoveListener;

	public NewPaperWebView(Context context) {
		super(context);
	}

	public void setScreenWidth(int screenWidth) {
		_screenWidth = screenWidth;
	}

	public void setOnTouchMoveListener(OnTouchMoveListener listener) {
		_onTouchMoveListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE && _onTouchMoveListener != null) {
			_onTouchMoveListener.moveWebview();
		}
		return super.onTouchEvent(event);
	}

	/** 滑动监听 */
	public interface OnTouchMoveListener {
		void moveWebview();
	}
}
