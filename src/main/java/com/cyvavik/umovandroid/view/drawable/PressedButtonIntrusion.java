/*
 * Draws a pressed, inset look as four 9 px gradient strips inside the bounds, each fading from a
 * colour at the edge to a fully transparent end toward the centre. The left and top strips use one
 * colour pair, and the right and bottom strips use another.
 */
package com.cyvavik.umovandroid.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class PressedButtonIntrusion extends Drawable {

	private static final int THICKNESS = 9;
	private GradientDrawable leftBorder, rightBorder, topBorder, bottomBorder;

	/**
	 * Unlike FocusedButtonRectangle, the colours here are fixed, so only the corner radius varies
	 * between instances.
	 */
	public PressedButtonIntrusion(int cornerRadius) {

		// left, right, top, bottom
		leftBorder = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0x55000000, 0x00000000 });
		leftBorder.setCornerRadius(cornerRadius);

		rightBorder = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0x55FFFFFF, 0x00FFFFFF });
		rightBorder.setCornerRadius(cornerRadius);

		topBorder = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0x55000000, 0x00000000 });
		topBorder.setCornerRadius(cornerRadius);

		bottomBorder = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 0x55FFFFFF, 0x00FFFFFF });
		bottomBorder.setCornerRadius(cornerRadius);
	}

	@Override
	public void draw(Canvas canvas) {

		// Drawing left, right, top, then bottom puts the full-width top and bottom strips over the
		// side strips at the corners. With bounds below 18 px, opposite strips overlap.
		Rect bounds = getBounds();

		// Left
		leftBorder.setBounds(bounds.left, bounds.top, bounds.left + THICKNESS, bounds.bottom);
		leftBorder.draw(canvas);

		// Right
		rightBorder.setBounds(bounds.right - THICKNESS, bounds.top, bounds.right, bounds.bottom);
		rightBorder.draw(canvas);

		// Top
		topBorder.setBounds(bounds.left, bounds.top, bounds.right, bounds.top + THICKNESS);
		topBorder.draw(canvas);

		// Bottom
		bottomBorder.setBounds(bounds.left, bounds.bottom - THICKNESS, bounds.right, bounds.bottom);
		bottomBorder.draw(canvas);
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
