/*
 * Button background whose fill colour is chosen once from a status constant. Enabled uses the
 * theme's primary colour, pressed uses that colour passed through addBrightnessToColor(-60), and
 * disabled uses a fixed colour that ignores the theme.
 */
package com.cyvavik.umovandroid.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;

import com.cyvavik.umovandroid.lib.theme.ColorUtils;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;

public class ButtonBackgroundUMovTheme20 extends Drawable {
	
	public static final int STATUS_ENABLED = 1;
	public static final int STATUS_PRESSED = 2;
	public static final int STATUS_DISABLED = 3;
	
	private int status;
	private PaintDrawable paintDrawable;

	public ButtonBackgroundUMovTheme20(int status, CustomTheme customTheme) {
		
		this.status = status;
		
		// status must be one of the three STATUS constants; for any other value paintDrawable
		// stays null, and draw dereferences it.
		switch (this.status) {
		case STATUS_ENABLED:		
			paintDrawable = new PaintDrawable(customTheme.getComponentsPrimaryColor());
			break;
		case STATUS_PRESSED:			
			paintDrawable = new PaintDrawable(ColorUtils.addBrightnessToColor(-60, customTheme.getComponentsPrimaryColor()));
			break;
		case STATUS_DISABLED:
			paintDrawable = new PaintDrawable(0xFF999999);
			break;

		default:
			break;
		}	
	}

	@Override
	public void draw(Canvas canvas) {		
		// The fill is resized to a copy of this drawable's bounds on every draw, so it follows any
		// change of bounds.
		paintDrawable.setBounds(this.copyBounds());
		paintDrawable.draw(canvas);
	}

	@Override
	public int getOpacity() {
		
		return PixelFormat.UNKNOWN;
		
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}
}
