/*
 * Shows a camera preview with take-picture, flash and swap buttons and pinch-to-zoom. onStart
 * builds a new camera object each time, choosing its lens selector from usingBackCamera, and
 * resets the flash and zoom; onStop calls the object's b(). The View-taking handlers
 * onTakePicture, onSwap and onFlash drive the buttons. A taken picture goes to
 * ActionActivityCameraTakePhoto, and when a later screen returns RESULT_OK, its data is forwarded
 * as this screen's result.
 */
package com.cyvavik.umovandroid.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageButton;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionActivityCameraTakePhoto;
import com.cyvavik.umovandroid.view.lib.TTActivity;

import io.fotoapparat.a_2;
import io.fotoapparat.j.c_2;
import io.fotoapparat.k.g;
import io.fotoapparat.m.e;
import io.fotoapparat.o.b_2;
import io.fotoapparat.o.d;
import io.fotoapparat.o.f;
import io.fotoapparat.o.h;
import io.fotoapparat.o.i;
import io.fotoapparat.o.j;
import io.fotoapparat.view.CameraView;

public class ActivityCamera extends TTActivity implements ScaleGestureDetector.OnScaleGestureListener,
        View.OnTouchListener {

    private CameraView cameraView;

    private ImageButton flashButton;

    private ImageButton swapButton;

    private a_2 fotoapparat;

    /**
     * Flag shown by the flash button icon; turnFlash is its only writer.
     */
    private boolean flashOn = false;

    /**
     * Selects which lens selector is used when the camera is built or switched. onStart does not
     * reset it, so the choice survives a stop and restart.
     */
    private boolean usingBackCamera = true;

    /**
     * Current zoom, kept within 0..1 by onScale and reset to 0 in onStart.
     */
    private float zoom = 0.0f;

    private ScaleGestureDetector pinchDetector;

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_camera);

        cameraView = (CameraView) findViewById(R.id.activity_camera_camera_view);

        flashButton = (ImageButton) findViewById(R.id.activity_camera_flash_button);
        swapButton = (ImageButton) findViewById(R.id.activity_camera_swap_button);

        pinchDetector = new ScaleGestureDetector(this, this);

        cameraView.setOnTouchListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result is forwarded and closes this screen; any other result leaves it
        // open for another shot.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        fotoapparat = new a_2(
                this,
                cameraView,
                null,
                usingBackCamera ? f.b() : f.a(), // camera last selected
                g.CenterCrop,
                createCameraConfiguration(),
                createCameraErrorCallback(),
                new io.fotoapparat.c.a_2(),
                c_2.a());

        // The swap button is shown only when the same check that onSwap makes succeeds.
        swapButton.setVisibility(fotoapparat.a(f.a()) ? View.VISIBLE : View.GONE);

        fotoapparat.a();

        // Updates only the icon and flag, without sending a configuration, since the camera object
        // is new.
        turnFlash(false, false);
        zoom = 0.0f;

        refreshFlashAvailability();
    }

    @Override
    protected void onStop() {
        super.onStop();
        fotoapparat.b();
    }

    public void onTakePicture(View view) {
        takePicture();
    }

    public void onSwap(View view) {
        if (fotoapparat.a(f.a())) {
            // Flash is turned off before the lens changes, and availability is queried again
            // afterwards, because the capability result may differ between lenses.
            usingBackCamera = !usingBackCamera;
            turnFlash(false, false);
            fotoapparat.a(usingBackCamera ? f.b() : f.a(), createCameraConfiguration());
            refreshFlashAvailability();
        }
    }

    public void onFlash(View view) {
        turnFlash(!flashOn, true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return pinchDetector.onTouchEvent(event);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    /**
     * Each event adds the change in finger span divided by 500 to zoom, then clamps the result to
     * 0..1. For example, spreading from 300 px to 400 px adds 0.2, so 0.5 becomes 0.7. An event
     * with a zero previous span changes nothing and returns false.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (detector.getPreviousSpan() != 0) {
            float delta = detector.getCurrentSpan() - detector.getPreviousSpan();
            zoom += delta / 500;
            zoom = Math.max(0, Math.min(1, zoom));
            fotoapparat.a(zoom);
            return true;
        }
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    private io.fotoapparat.d.a_2 createCameraConfiguration() {
        return io.fotoapparat.d.a_2.j()
                .d(
                        b_2.a(h.a())
                )
                .b(
                        i.a(
                                d.d(),
                                d.c(),
                                d.a()
                        )
                )
                .a(
                        io.fotoapparat.o.c_2.a()
                )
                .c(
                        j.a()
                )
                .a();
    }

    /**
     * Camera errors are only printed; nothing is shown to the user.
     */
    private Function1<io.fotoapparat.g.a.a_2, Unit> createCameraErrorCallback() {
        return new Function1<io.fotoapparat.g.a.a_2, Unit>() {
            @Override
            public Unit invoke(io.fotoapparat.g.a.a_2 cameraErrorException) {
                cameraErrorException.printStackTrace();
                return null;
            }
        };
    }

    /**
     * With applyOnConfiguration false, only the flag and icon change. With true, a configuration
     * built from the new state is also sent to the camera object.
     */
    private void turnFlash(boolean on, boolean applyOnConfiguration) {
        flashOn = on;
        flashButton.setImageResource(flashOn ? R.drawable.ic_flash_on_white_24dp : R.drawable.ic_flash_off_white_24dp);

    if (applyOnConfiguration) {
        io.fotoapparat.d.c_2 cameraConfiguration = io.fotoapparat.d.c_2.j()
                .a(on ? io.fotoapparat.o.c_2.b() : io.fotoapparat.o.c_2.a())
                .a();

        fotoapparat.a(cameraConfiguration);
    }
}

    /**
     * Keeps the button disabled until the capability result arrives in the callback, then enables
     * and shows the button only if that result contains the value checked.
     */
    private void refreshFlashAvailability() {
        flashButton.setEnabled(false);

        fotoapparat.d().a(new io.fotoapparat.m.f<io.fotoapparat.a.a_2>() {
            @Override
            public void a(final io.fotoapparat.a.a_2 result) {
                boolean flashAvailable = result.b().contains(io.fotoapparat.k.b_2.d.a);
                flashButton.setEnabled(flashAvailable);
                flashButton.setVisibility(flashAvailable ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void takePicture() {
        e picture = fotoapparat.c();

        ActionActivityCameraTakePhoto action = new ActionActivityCameraTakePhoto(this, picture);
        action.execute();
    }

}
