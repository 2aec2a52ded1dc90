// Stand-in for the Fotoapparat camera library, under the names its callers use (not served by any
// registry; the camera is a device and is not rebuilt): the camera. The stand-in device has a back camera only, no flash, and takes plain grey
// pictures of the configured size.
package io.fotoapparat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;

import io.fotoapparat.d.c_2;
import io.fotoapparat.k.g;
import io.fotoapparat.m.PendingResult;
import io.fotoapparat.m.e;
import io.fotoapparat.o.Selector;
import io.fotoapparat.view.CameraView;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class a_2 {

    private final Function1<io.fotoapparat.g.a.a_2, Unit> cameraErrorCallback;
    private io.fotoapparat.d.a_2 configuration;
    private boolean started;
    private float zoom;

    public a_2(Context context, CameraView view, Object focusView, Selector lensPosition, g scaleType,
               io.fotoapparat.d.a_2 configuration, Function1<io.fotoapparat.g.a.a_2, Unit> cameraErrorCallback,
               io.fotoapparat.c.a_2 logger, io.fotoapparat.j.c_2 executor) {
        this.configuration = configuration;
        this.cameraErrorCallback = cameraErrorCallback;
    }

    /** Whether the device has a camera the selector chooses. */
    public boolean a(Selector lensPosition) {
        return lensPosition.getChoices().contains("back");
    }

    public void a() {
        started = true;
    }

    public void b() {
        started = false;
    }

    public void a(float zoom) {
        this.zoom = zoom;
    }

    public void a(c_2 update) {
    }

    public void a(Selector lensPosition, io.fotoapparat.d.a_2 configuration) {
        if (!a(lensPosition)) {
            cameraErrorCallback.invoke(new io.fotoapparat.g.a.a_2("no camera for " + lensPosition.getChoices()));
            return;
        }
        this.configuration = configuration;
    }

    public e c() {
        if (!started) {
            cameraErrorCallback.invoke(new io.fotoapparat.g.a.a_2("camera not started"));
        }
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        return new e(picture);
    }

    public PendingResult<io.fotoapparat.a.a_2> d() {
        return new PendingResult<>(new Callable<io.fotoapparat.a.a_2>() {
            @Override
            public io.fotoapparat.a.a_2 call() {
                return new io.fotoapparat.a.a_2(new HashSet<Object>(Collections.singleton(io.fotoapparat.k.b_2.OFF)));
            }
        });
    }
}
