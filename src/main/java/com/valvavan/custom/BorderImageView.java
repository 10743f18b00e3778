/*
 * An ImageView that draws a stroked rectangle over its own image. The colour and width are read
 * once, from XML attributes, in the constructor.
 */
package com.valvavan.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valvavan.ecloudnewspaper.R;

/**
 * 带边框的ImageView，边框颜色、宽度取自属性borderColor、borderWidth
 */
public class BorderImageView extends ImageView {

	private Paint _paint = new Paint();

	public BorderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BorderImageView);
		_paint.setColor(a.getColor(R.styleable.BorderImageView_borderColor, Color.TRANSPARENT));
		// The width is read as a float with default 0. An unset colour stays transparent, so no
		// border shows.
		_paint.setStrokeWidth(a.getFloat(R.styleable.BorderImageView_borderWidth, 0));
		a.recycle();
		_paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A stroke is centred on its path, so an inset of half the width keeps the whole line
		// inside the view; a width of 4 draws from 2 to width-2.
		float half = _paint.getStrokeWidth() / 2;
		canvas.drawRect(half, half, getWidth() - half, getHeight() - half, _paint);
	}
}
