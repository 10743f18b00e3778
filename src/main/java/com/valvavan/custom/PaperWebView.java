/*
 * A WebView that compares each gesture's down and up points. On down it records whether the page
 * was already at its left or right edge. On up, a rightward swipe that began at the left edge
 * fires preWebview, and a leftward swipe that began at the right edge fires nextWebview. The event
 * always goes on to WebView afterwards.
 */
package com.valvavan.custom;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 在页面左右边缘横向滑动时通知翻到上一页/下一页的WebView
 */
public class PaperWebView extends WebView {

	private int _screenWidth;
	private OnWebviewActionListener _onWebviewActionListener;
	private float _downX;
	private float _downY;
	private boolean _atLeft;
	private boolean _atRight;

	public PaperWebView(Context context) {
		super(context);
	}

	public void setScreenWidth(int screenWidth) {
		_screenWidth = screenWidth;
	}

	public void setOnWebviewActionListener(OnWebviewActionListener listener) {
		_onWebviewActionListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			_downX = event.getX();
			_downY = event.getY();
			// 按下时页面是否已滚到最左/最右
			_atLeft = !canScrollHorizontally(-1);
			_atRight = !canScrollHorizontally(1);
			break;
		case MotionEvent.ACTION_UP:
			// dx is positive for a rightward swipe. The quarter width uses integer division (1080
			// gives 270); for example, dx -300 and dy 50 from the right edge goes to the next
			// page.
			float dx = event.getX() - _downX;
			float dy = event.getY() - _downY;
			// 横向滑动超过屏宽1/4才翻页
			if (_onWebviewActionListener != null && Math.abs(dx) > _screenWidth / 4 && Math.abs(dx) > Math.abs(dy)) {
				if (dx > 0 && _atLeft) {
					_onWebviewActionListener.preWebview();
				} else if (dx < 0 && _atRight) {
					_onWebviewActionListener.nextWebview();
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/** 翻页监听 */
	public interface OnWebviewActionListener {
		void preWebview();

		void nextWebview();
	}
}
