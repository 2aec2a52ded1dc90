/*
 * Paints a solid background colour taken from R.color.white_1. Over it goes a short top-to-bottom
 * gradient, running from that colour passed through addBrightnessToColor(-25) into the colour
 * itself, as a shadow under the top edge.
 */
package com.cyvavik.umovandroid.view.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.lib.theme.ColorUtils;

public class ActivityBackground extends Drawable {

	private GradientDrawable shadow;
	private int backgroundColor;

	public ActivityBackground(Context context, CustomTheme customTheme) {
		backgroundColor = context.getResources().getColor(R.color.white_1);
		int shadowColor = ColorUtils.addBrightnessToColor(-25, backgroundColor);
		this.shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { shadowColor, backgroundColor });
	}

	@Override
	public void draw(Canvas canvas) {

		canvas.drawColor(backgroundColor);
		Rect bounds = getBounds();

		// The shadow height is 2.5% of the bounds height, truncated, so 800 px gives 20 px; it
		// spans x from 0 to bounds.right.
		shadow.setBounds(0, 0, bounds.right, (int) (bounds.height() * 0.025));
		shadow.draw(canvas);

	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}

}
