/*
 * Variant of LineSeparator that draws its radial gradient line in the bottom 4 pixels of the
 * bounds instead of the top pixel.
 */
package com.cyvavik.umovandroid.view.drawable;

import android.graphics.Canvas;
import android.graphics.Rect;

public class BottomLineSeparator extends LineSeparator {

	public BottomLineSeparator(int startColor, int endColor) {
		super(startColor, endColor);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		gradientLine.setBounds(bounds.left, bounds.bottom - 4, bounds.right, bounds.bottom);
		gradientLine.setGradientCenter(0.5f, 0.5f);
		gradientLine.setGradientRadius(bounds.width() / 2);
		gradientLine.draw(canvas);
	}
}
