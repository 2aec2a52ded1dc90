/*
 * Draws a glow inside the bounds as four gradient strips, one per edge. Each strip is 14 px thick
 * and fades from the given colour at the edge toward the inside.
 */
package com.cyvavik.umovandroid.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.cyvavik.umovandroid.lib.theme.ColorUtils;

public class FocusedButtonRectangle extends Drawable {

	private static final int THICKNESS = 14;
	private GradientDrawable leftBorder, rightBorder, topBorder, bottomBorder;

	public FocusedButtonRectangle(int colorStrongGreen, int cornerRadius) {

		// The inner end of every gradient is the colour that setAlphaChannelToColor returns for
		// alpha 0, so each strip fades from the full colour to that.
		int colorTransparentGreen = ColorUtils.setAlphaChannelToColor(0, colorStrongGreen);

		leftBorder = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { colorStrongGreen, colorTransparentGreen });
		leftBorder.setCornerRadius(cornerRadius);

		rightBorder = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { colorStrongGreen, colorTransparentGreen });
		rightBorder.setCornerRadius(cornerRadius);

		topBorder = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { colorStrongGreen, colorTransparentGreen });
		topBorder.setCornerRadius(cornerRadius);

		bottomBorder = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { colorStrongGreen, colorTransparentGreen });
		bottomBorder.setCornerRadius(cornerRadius);
	}

	@Override
	public void draw(Canvas canvas) {

		// The top and bottom strips span the full width, so at the corners they overlap the side
		// strips and are drawn over them. Bounds under 28 px across make opposite strips overlap
		// as well.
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

	/**
	 * Alpha and colour filters are ignored; getOpacity reports TRANSLUCENT because the strips fade
	 * out.
	 */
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
