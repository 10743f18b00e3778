/*
 * A vertical picker whose only position state is _scrollY, and the current item is that offset
 * divided by the row height, rounded. Drags change _scrollY directly, and flings start a Scroller.
 * computeScroll copies the Scroller into _scrollY; once the Scroller stops and no finger is down,
 * it starts a short scroll to the nearest row. onDraw paints only the rows near the centre band.
 */
package com.valvavan.custom.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * 竖直滚轮：显示若干行，拖动或快速滑动选择，中间一行为当前项
 */
public class WheelView extends View {

	private WheelAdapter _adapter;
	private int _visibleItems = 5;
	private int _itemHeight;
	/** 第0项到中间行的滚动距离(像素) */
	private int _scrollY;
	private boolean _touching;
	private Scroller _scroller;
	private GestureDetector _gestureDetector;
	private Paint _textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint _centerPaint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		_textPaint.setTextSize(18 * density);
		_textPaint.setTextAlign(Paint.Align.CENTER);
		// Rows are 36dp tall, which is 72 px at density 2, so 5 visible rows measure 360 px.
		_itemHeight = (int) (36 * density);
		_centerPaint.setColor(0x332196F3);
		_scroller = new Scroller(context);
		_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Touch-down stops any fling or snap, so the finger takes over from the current
				// offset.
				_scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is positive when the finger moves up, which moves toward later items;
				// the result is clamped to the range from item 0 to the last item.
				_scrollY = Math.max(0, Math.min(_scrollY + (int) distanceY, getMaxScrollY()));
				invalidate();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				_scroller.fling(0, _scrollY, 0, (int) -velocityY, 0, 0, 0, getMaxScrollY());
				invalidate();
				return true;
			}
		});
	}

	public void setVisibleItems(int count) {
		_visibleItems = count;
		requestLayout();
	}

	public void setAdapter(WheelAdapter adapter) {
		_adapter = adapter;
		// A new adapter starts back at item 0.
		_scrollY = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		// Example: _scrollY 100 with 72 px rows gives round(1.39) = 1.
		return Math.round((float) _scrollY / _itemHeight);
	}

	private int getMaxScrollY() {
		return _adapter == null ? 0 : Math.max(0, (_adapter.getItemsCount() - 1) * _itemHeight);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = 0;
		if (_adapter != null) {
			for (int i = 0; i < _adapter.getItemsCount(); i++) {
				width = Math.max(width, _textPaint.measureText(_adapter.getItem(i)));
			}
		}
		// Adds one row height of horizontal padding to the widest text.
		width += _itemHeight;
		setMeasuredDimension(resolveSize((int) width, widthMeasureSpec),
				resolveSize(_visibleItems * _itemHeight, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		_gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// _touching stays true until up or cancel, which keeps computeScroll from snapping
		// mid-drag. The invalidate on release makes computeScroll run and start the snap.
		_touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		if (!_touching) {
			invalidate();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (_scroller.computeScrollOffset()) {
			_scrollY = _scroller.getCurrY();
			postInvalidate();
		} else if (!_touching) {
			// 停止后对齐到最近的一行
			int target = getCurrentItem() * _itemHeight;
			if (_scrollY != target) {
				_scroller.startScroll(0, _scrollY, 0, target - _scrollY);
				postInvalidate();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int center = getHeight() / 2;
		canvas.drawRect(0, center - _itemHeight / 2, getWidth(), center + _itemHeight / 2, _centerPaint);
		if (_adapter == null) {
			return;
		}
		int current = getCurrentItem();
		// One extra row is added on each side, so partly visible rows at the edges are drawn. With
		// _scrollY 144, centre 180 and 72 px rows: first = max(0, 0 - 1) = 0 and last = min(n-1, 4
		// + 1).
		int first = Math.max(0, (_scrollY - center) / _itemHeight - 1);
		int last = Math.min(_adapter.getItemsCount() - 1, (_scrollY + center) / _itemHeight + 1);
		float textOffset = (_textPaint.ascent() + _textPaint.descent()) / 2;
		for (int i = first; i <= last; i++) {
			_textPaint.setColor(i == current ? Color.BLACK : Color.GRAY);
			// Row i sits i rows below item 0, shifted up by _scrollY. Subtracting the
			// ascent/descent midpoint centres the text vertically on that line.
			float y = center + i * _itemHeight - _scrollY - textOffset;
			canvas.drawText(_adapter.getItem(i), getWidth() / 2f, y, _textPaint);
		}
	}
}
