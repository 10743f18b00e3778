/*
 * Does the same scaling as GalleryFlow but is bound to GalleryFlowCardsAdapter. Static
 * transformations are switched on in the constructor, and each child gets a matrix scale about its
 * centre from getScale(isSelected, offset).
 */
package com.valvavan.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.valvavan.adapter.GalleryFlowCardsAdapter;

/**
 * 按适配器getScale缩放各项的Gallery
 */
public class GalleryFlowCards extends Gallery {

	public GalleryFlowCards(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		GalleryFlowCardsAdapter adapter = (GalleryFlowCardsAdapter) getAdapter();
		int offset = getPositionForView(child) - getSelectedItemPosition();
		float scale = adapter.getScale(offset == 0, offset);
		// clear resets the transformation, alpha included, before the matrix is set.
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		matrix.setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
		return true;
	}
}
