package com.cyvavik.umovandroid.view.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import com.cyvavik.umovandroid.lib.theme.ColorUtils;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;

/**
 * Themed button background: the theme's colour, darkened and sunken while pressed, framed while
 * focused, and grey when disabled.
 */
public class ButtonBackgroundSelectorUMovTheme20 extends StateListDrawable {

	public ButtonBackgroundSelectorUMovTheme20(CustomTheme customTheme) {

		Drawable pressed = new LayerDrawable(new Drawable[] {
				new ButtonBackgroundUMovTheme20(ButtonBackgroundUMovTheme20.STATUS_PRESSED, customTheme),
				new PressedButtonIntrusion(0) });

		Drawable focused = new LayerDrawable(new Drawable[] {
				new ButtonBackgroundUMovTheme20(ButtonBackgroundUMovTheme20.STATUS_ENABLED, customTheme),
				new FocusedButtonRectangle(ColorUtils.addBrightnessToColor(60, customTheme.getComponentsPrimaryColor()), 0) });

		// The first matching state wins, so the generic enabled state goes last.
		addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed }, pressed);
		addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focused);
		addState(new int[] { -android.R.attr.state_enabled },
				new ButtonBackgroundUMovTheme20(ButtonBackgroundUMovTheme20.STATUS_DISABLED, customTheme));
		addState(new int[] {}, new ButtonBackgroundUMovTheme20(ButtonBackgroundUMovTheme20.STATUS_ENABLED, customTheme));
	}
}
