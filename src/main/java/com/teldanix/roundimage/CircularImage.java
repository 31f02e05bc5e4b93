/*
 * Clips the image to the largest circle centered in the view before drawing it.
 */
package com.teldanix.roundimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside a circle (the avatar).
 */
public class CircularImage extends ImageView {

	private final Path clipPath = new Path();

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w > 0 && h > 0) {
			clipPath.reset();
			// A 200x120 view gives a circle at (100, 60) with radius 60; a zero-size view is drawn
			// unclipped.
			clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
	}
}
