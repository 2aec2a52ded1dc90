// Stand-in for the Manatee Works camera manager (com.manateeworks.b_2): there is no decoder
// camera here, so opening it fails and it reports no zoom, torch or frames.
package com.manateeworks;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

public class b_2 {

    /** Use the front camera. */
    public static boolean d;
    /** Autofocus period in ms. */
    public static int b;

    private static b_2 instance;

    public static void a(Context context) {
        if (instance == null)
            instance = new b_2();
    }

    public static b_2 b() {
        if (instance == null)
            instance = new b_2();
        return instance;
    }

    public static void a(int width, int height) {
    }

    public void a(SurfaceHolder holder, boolean portrait) throws IOException {
        throw new IOException("No decoder camera in this build");
    }

    public Camera a() {
        return null;
    }

    public int c() {
        return -1;
    }

    public void a(int zoom) {
    }

    public boolean d() {
        return false;
    }

    public void a(boolean torchOn) {
    }

    public Bitmap a(byte[] frame, int width, int height) {
        return null;
    }

    public void a(Handler handler, int message) {
    }

    public void b(Handler handler, int message) {
    }

    public void e() {
    }

    public void h() {
    }

    public void i() {
    }
}
