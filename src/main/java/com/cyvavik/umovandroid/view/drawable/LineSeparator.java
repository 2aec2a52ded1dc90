/*
 * Draws a one-pixel line along the top of the bounds with a radial gradient centred on it. The
 * start colour sits in the middle and shifts to the end colour toward both ends.
 */
package com.cyvavik.umovandroid.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class LineSeparator extends Drawable {

	protected GradientDrawable gradientLine;

	public LineSeparator(int startColor, int endColor) {

		 gradientLine = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { startColor, endColor });
		gradientLine.setGradientType(GradientDrawable.RADIAL_GRADIENT);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		gradientLine.setBounds(bounds.left, bounds.top, bounds.right, bounds.top + 1);
		gradientLine.setGradientCenter(0.5f, 0.5f);
		// The radius is half the width by integer division, so 201 px wide gives 100, which
		// reaches the end colour at the edges.
		gradientLine.setGradientRadius(bounds.width() / 2);
		gradientLine.draw(canvas);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
