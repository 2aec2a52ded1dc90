package com.cyvavik.umovandroid.lib.theme;

/**
 * Operations on ARGB colour ints.
 */
public class ColorUtils {

	/**
	 * The colour with its alpha replaced (0 transparent to 255 opaque).
	 */
	public static int setAlphaChannelToColor(int alpha, int color) {
		return (clamp(alpha) << 24) | (color & 0x00FFFFFF);
	}

	/**
	 * Adds brightness (negative darkens) to each of red, green and blue, kept within 0..255; alpha
	 * is unchanged.
	 */
	public static int addBrightnessToColor(int brightness, int color) {
		int red = clamp(((color >> 16) & 0xFF) + brightness);
		int green = clamp(((color >> 8) & 0xFF) + brightness);
		int blue = clamp((color & 0xFF) + brightness);
		return (color & 0xFF000000) | (red << 16) | (green << 8) | blue;
	}

	private static int clamp(int value) {
		return Math.max(0, Math.min(255, value));
	}
}
