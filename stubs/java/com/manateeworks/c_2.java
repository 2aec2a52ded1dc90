// Stand-in for the Manatee Works scanning overlay (com.manateeworks.c_2): keeps its settings
// and whether it is attached, draws nothing.
package com.manateeworks;

import android.content.Context;
import android.graphics.PointF;
import android.view.SurfaceView;
import android.view.View;

/**
 * Only flag c changes: the SurfaceView overload sets it, a() clears it; other methods do nothing.
 */
public class c_2 {

    public enum b_2 {
        OM_LEGACY, OM_MW, OM_CMB
    }

    public static b_2 a = b_2.OM_CMB;
    public static boolean c;
    public static boolean d = true;
    public static boolean e = true;
    public static float f = 1.0f;
    public static float g = 1.0f;
    public static float j = 1.0f;
    public static int k;
    public static int m;
    public static int o;

    public static void a(Context context, SurfaceView surfaceView) {
        c = true;
    }

    public static void a(Context context, View partialOverlay, boolean hasNoContainer) {
    }

    public static void a() {
        c = false;
    }

    public static void a(Context context, boolean paused) {
    }

    public static void a(PointF[] points, int width, int height) {
    }
}
