/*
 * Draws one dot per child of a bound ScrollViewGroup and highlights the current screen.
 * bindScrollViewGroup reads the group's current index and registers a screen listener, replacing
 * any listener set earlier, then asks for layout and a redraw. Before binding, the count is 0 and
 * no dot is drawn.
 */
package com.valvavan.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 分屏指示圆点：每屏一个，当前屏高亮，跟随ScrollViewGroup切换
 */
public class PageControlView extends View {

	private ScrollViewGroup _scrollViewGroup;
	private int _curScreen;
	private float _radius;
	private Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The dot radius is 4dp, which is 8 px at density 2.
		_radius = 4 * getResources().getDisplayMetrics().density;
	}

	public void bindScrollViewGroup(ScrollViewGroup scrollViewGroup) {
		_scrollViewGroup = scrollViewGroup;
		_curScreen = scrollViewGroup.getCurrentScreenIndex();
		scrollViewGroup.setOnScrollToScreenListener(new ScrollViewGroup.OnScrollToScreenListener() {
			@Override
			public void scrollToScreen(int index) {
				_curScreen = index;
				invalidate();
			}
		});
		requestLayout();
		invalidate();
	}

	private int getCount() {
		return _scrollViewGroup == null ? 0 : _scrollViewGroup.getChildCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot gets a cell 4 radii wide, and one cell is kept even when unbound.
		int width = (int) (_radius * 4 * Math.max(getCount(), 1));
		int height = (int) (_radius * 4);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		// 圆点间距为4个半径，整体居中
		float startX = getWidth() / 2f - (count - 1) * _radius * 2;
		// Example: 3 dots of radius 8 in a 120 px view start at 60 - 32 = 28, giving centres at
		// 28, 60 and 92.
		for (int i = 0; i < count; i++) {
			_paint.setColor(i == _curScreen ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(startX + i * _radius * 4, getHeight() / 2f, _radius, _paint);
		}
	}
}
