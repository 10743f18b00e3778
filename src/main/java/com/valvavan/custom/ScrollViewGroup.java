/*
 * Lays its children side by side, each at the group's full width and height, and pages between
 * them by moving its own scroll offset. A drag moves the offset directly. On release, a target
 * screen is chosen from the fling velocity or the nearest half-screen, and a Scroller animates
 * there through computeScroll. _curScreen changes when the snap starts, not when it ends, and the
 * screen listener hears each new index.
 */
package com.valvavan.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分屏滑动的容器：子View并排，每个一屏宽，左右滑动翻屏
 */
public class ScrollViewGroup extends ViewGroup {

	/**
	 * Speed in pixels per second (see computeCurrentVelocity(1000)); a faster release moves
	 * exactly one screen, whatever the position.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller _scroller;
	private VelocityTracker _velocityTracker;
	private int _curScreen;
	private float _downX;
	private float _lastX;
	private int _downScreen;
	private OnScrollLastListener _onScrollLastListener;
	private OnScrollToScreenListener _onScrollToScreenListener;

	public ScrollViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		_scroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// While a snap is still animating, layout leaves the offset alone. Otherwise it pins the
		// offset to the current screen, so a size change keeps the same screen in view.
		if (_scroller.isFinished()) {
			scrollTo(_curScreen * width, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (_velocityTracker == null) {
			_velocityTracker = VelocityTracker.obtain();
		}
		_velocityTracker.addMovement(event);
		float x = event.getX();
		int width = getWidth();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!_scroller.isFinished()) {
				_scroller.abortAnimation();
			}
			_downX = x;
			_lastX = x;
			_downScreen = _curScreen;
			break;
		case MotionEvent.ACTION_MOVE:
			int scrollX = getScrollX() + (int) (_lastX - x);
			_lastX = x;
			// The drag is clamped between the first and last screen; 3 children at 1080 px allow
			// offsets from 0 to 2160.
			scrollTo(Math.max(0, Math.min(scrollX, (getChildCount() - 1) * width)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			_velocityTracker.computeCurrentVelocity(1000);
			float velocityX = _velocityTracker.getXVelocity();
			_velocityTracker.recycle();
			_velocityTracker = null;
			// 在最后一屏继续向左滑
			if (_onScrollLastListener != null && _downScreen == getChildCount() - 1
					&& (_downX - x > width / 4 || velocityX < -SNAP_VELOCITY)) {
				// break skips snapping, so the offset stays wherever the drag left it and the
				// listener decides what happens next.
				_onScrollLastListener.onScrollLast();
				break;
			}
			// A positive X velocity means the finger moved right, which brings back the previous
			// screen.
			if (velocityX > SNAP_VELOCITY && _curScreen > 0) {
				snapToScreen(_curScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && _curScreen < getChildCount() - 1) {
				snapToScreen(_curScreen + 1);
			} else {
				// With no fling, the offset rounds to the nearest screen; scrollX 1700 at width
				// 1080 gives (1700+540)/1080 = 2.
				snapToScreen((getScrollX() + width / 2) / width);
			}
			break;
		}
		return true;
	}

	private void snapToScreen(int index) {
		index = Math.max(0, Math.min(index, getChildCount() - 1));
		int dx = index * getWidth() - getScrollX();
		// The duration in ms equals the distance in pixels, so longer jumps animate longer.
		_scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		setScreen(index);
		invalidate();
	}

	private void setScreen(int index) {
		_curScreen = index;
		if (_onScrollToScreenListener != null) {
			_onScrollToScreenListener.scrollToScreen(index);
		}
	}

	@Override
	public void computeScroll() {
		if (_scroller.computeScrollOffset()) {
			scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
			postInvalidate();
		}
	}

	public void setCurrentScreenIndex(int index) {
		_scroller.abortAnimation();
		setScreen(index);
		scrollTo(index * getWidth(), 0);
	}

	public int getCurrentScreenIndex() {
		return _curScreen;
	}

	public void setOnScrollLastListener(OnScrollLastListener listener) {
		_onScrollLastListener = listener;
	}

	public void setOnScrollToScreenListener(OnScrollToScreenListener listener) {
		_onScrollToScreenListener = listener;
	}

	/** 在最后一屏继续滑动 */
	public interface OnScrollLastListener {
		void onScrollLast();
	}

	/** 切换到某一屏 */
	public interface OnScrollToScreenListener {
		void scrollToScreen(int index);
	}
}
