package com.cyvavik.umovandroid.util;

/**
 * The colour operations of lib.theme.ColorUtils, under the util package its other callers import.
 */
public class ColorUtils extends com.cyvavik.umovandroid.lib.theme.ColorUtils {
}
