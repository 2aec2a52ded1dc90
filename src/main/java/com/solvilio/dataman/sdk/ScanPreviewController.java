/*
 * Embeds a camera preview with a scanning overlay inside a host ViewGroup, passes camera frames to
 * the BarcodeScanner library on worker threads and hands decoded results to a CameraConnector
 * listener. The constructor configures the scanner and registers lifecycle callbacks. updateView
 * builds the view tree through buildScanView and layoutViews and registers this object as the
 * SurfaceHolder callback; surfaceChanged then runs startCamera once, which creates decodeHandler.
 * Messages with what 1 reach scanFrameAsync, whose threads post 3 with a result or 4 without one,
 * and 3 goes on to handleResult. Most state is static and shared by every instance; stopScanning
 * and activity pauses tear down through resetView, and decodeFrame scans an encoded image
 * synchronously.
 */
package com.solvilio.dataman.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.manateeworks.BarcodeScanner;
import com.manateeworks.MWParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements SurfaceHolder.Callback so the preview surface's lifecycle drives camera start
 * (surfaceChanged) and restart eligibility (surfaceDestroyed).
 */
class ScanPreviewController implements SurfaceHolder.Callback {

    /**
     * Set by the constructor and cast to Activity in several places, so the constructor's Context
     * must be an Activity.
     */
    static Context context;
    static Activity activity;
    public static Context sharedContext;
    /**
     * Compared against 1 and 2 in switchPreview, layoutViews, handleResult and resetView; starts
     * at 1.
     */
    private static int scanMode = 1;
    /**
     * Created lazily in startCamera and set to null by resetView; worker threads copy it into a
     * local before use, so each sees either a live handler or null and checks for null.
     */
    private static Handler decodeHandler;
    /**
     * A non-zero value sends handleResult through the MWParser branch.
     */
    private static int parserType;
    /**
     * -1 means the value from b_2.b().c() has not been read yet; initZoomRange, applyZoom and
     * startCamera each fill it on first need.
     */
    static int maxZoom = -1;
    /**
     * Chooses 1920x1080 over 1280x720 as the size startCamera passes to b_2.a.
     */
    public static boolean highResolution = false;
    public static boolean showFlashButton = true;
    public static boolean showZoomButton = true;
    /**
     * When either configured bound is zero, applyZoom ignores both and uses 150 and 300.
     */
    public static int configuredZoomMin;
    public static int configuredZoomMax;
    /**
     * Cycles 0, 1, 2 through cycleZoom; applyZoom maps 0 to 100, 1 to zoomMin and 2 to zoomMax.
     * resetView sets it back to 0.
     */
    public static int zoomMode = 0;
    public static int zoomMin = 150;
    public static int zoomMax = 300;
    public static boolean flashOn = false;
    /**
     * Display rotation recorded with lastFrame; decodeFrame stores a fixed 1 instead.
     */
    public static int frameRotation;
    /**
     * Most recent frame, written by decodeFrame, scanFrameAsync and captureFrameFromMessage, and
     * read by getLastBitmap.
     */
    private static byte[] lastFrame;
    private static int lastFrameWidth;
    private static int lastFrameHeight;
    /**
     * Rotation and copy of the frame whose scan produced the reported result, as stored by
     * scanFrameAsync for getDecodedBitmap.
     */
    public static int decodedRotation;
    private static byte[] decodedFrame;
    private static int decodedFrameWidth;
    private static int decodedFrameHeight;
    ViewGroup container;
    /**
     * Assigned before configureScanner runs, because configureScanner calls setEnabled on it.
     */
    public DeviceSettings resultCallback;
    /**
     * Assigned from outside; decodeFrame, handleResult and the non-legacy branch of buildScanView
     * call it directly, so it has to be set before those run.
     */
    public CameraConnector resultListener;
    /**
     * Number of decode threads currently running; changed only inside the synchronized
     * reserveDecodeSlot and releaseDecodeSlot.
     */
    private static int activeDecodeCount = 0;
    public static int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Cap on concurrent decode threads; scanFrameAsync lowers it to cpuCount whenever it has been
     * set higher.
     */
    public static int maxThreads = cpuCount;
    private static boolean restartAllowed = true;
    /**
     * Snapshot of every code's scanning rect taken on the first fitPreviewToView call, in the
     * order of that method's codes array.
     */
    private static ArrayList<RectF> scanRects;
    /**
     * STOPPED makes new frames and finished threads drop their work; PREVIEW and DECODING both
     * allow decoding, and case 2 of the handler re-arms only in those two states.
     */
    public enum ScanState {
        STOPPED,
        PREVIEW,
        DECODING
    }
    /**
     * Read and written by the UI thread and decode threads; claimResult changes it to STOPPED
     * under the class lock so only one thread reports a result.
     */
    private static ScanState scanState = ScanState.STOPPED;
    /**
     * Value that scanState takes at the end of startCamera; the constructor resets it to STOPPED.
     */
    public static ScanState initialState = ScanState.STOPPED;
    /**
     * True when the selected camera's sensor orientation is 270, in which case startCamera also
     * passes 24 to MWBsetFlags instead of 16.
     */
    static Boolean mirrored = false;
    private RelativeLayout rootLayout;
    private RelativeLayout scanLayer;
    private SurfaceView surfaceView;
    private ScrollView scrollView;
    private ImageView overlayImage;
    private ImageButton flashButton;
    private ImageButton zoomButton;
    private RelativeLayout partialOverlay;
    RelativeLayout overlayView;
    ImageButton auxButton;
    private ProgressBar timeoutBar;
    /**
     * Passed with each of the sixteen values in configureScanner.
     */
    private final static Rect defaultRect = new Rect(2, 2, 96, 96);
    private Handler timerHandler;
    private ProgressBar loadingSpinner;
    /**
     * Makes startCamera run only once per surface; surfaceDestroyed clears it so a new surface
     * restarts the camera.
     */
    private boolean surfaceReady;
    /**
     * decodeGrayImage halves the decoded size until neither side exceeds this.
     */
    private int maxImageSize = 1280;
    /**
     * These four values are compared only in updateView, where zero offsets together with unit
     * scales hide rootLayout.
     */
    private double offsetX = 0;
    private double offsetY = 0;
    private double scaleX = 10;
    private double scaleY = 10;
    /**
     * Set by the constructor; updateView tears the preview down instead of building it while this
     * is false.
     */
    private boolean attached = false;
    private int frameCount = 0;
    /**
     * Lets captureFrameFromMessage record only the first message's frame.
     */
    private boolean firstMessageSeen = false;

    /**
     * Holds one luma byte per pixel in row-major order, width * height bytes in all.
     */
    private class GrayImage {
        int width;
        int height;
        byte[] pixels;

        GrayImage(int w, int h) {
            width = w;
            height = h;
            pixels = new byte[width * height];
        }
    }
    /**
     * Registered on the Application, so a pause of any activity in the process, not only the
     * hosting one, stops scanning; the work runs on the UI thread of the stored context.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityPaused(Activity activity) {
            ((Activity) ScanPreviewController.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // stopScanning schedules resetView on the UI thread; b_2.b().e() is called
                    // immediately afterwards in this same runnable.
                    stopScanning();
                    com.manateeworks.b_2.b().e();
                }
            });
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * ctx must be an Activity, since it is cast to one here and again for the lifecycle
     * registration.
     */
    public ScanPreviewController(Context ctx, ViewGroup cont, DeviceSettings callback) {
        activity = (Activity) ctx;
        context = ctx;
        setContainer(cont);
        sharedContext = ctx;
        resultCallback = callback;
        attached = true;
        configureScanner();
        // Reset on every construction, so scanning starts only if initialState is set to a running
        // state before startCamera runs.
        initialState = ScanState.STOPPED;
        ((Activity) context).getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }


    /**
     * buildScanView does its work through runOnUiThread, which runs at once when already on the UI
     * thread, so fitPreviewToView sees the new rootLayout only in that case.
     */
    public void updateView() {
        if (attached) {
            buildScanView();
            fitPreviewToView();

            if (rootLayout != null) {
                // rootLayout is hidden when connectorMode is 1 or 2 without reservedOption, or
                // when the offsets are both zero and the scales are both 1; otherwise it is shown.
                if (((CameraConnector.connectorMode == 1 || CameraConnector.connectorMode == 2) && !CameraConnector.reservedOption) || (offsetX == 0 && offsetY == 0 && scaleX == 1 && scaleY == 1))
                    rootLayout.setVisibility(View.INVISIBLE);
                else
                    rootLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // When not attached, the preview is torn down and c_2.a receives the activity with
            // false.
            stopScanning();
            com.manateeworks.c_2.a(activity, false);
        }
    }

    /**
     * Sets the direction, gives each of the sixteen values the same defaultRect, disables
     * resultCallback, then sets a parameter and the result type.
     */
    public void configureScanner() {
        BarcodeScanner.MWBsetDirection(3);

        BarcodeScanner.a(256, defaultRect);
        BarcodeScanner.a(8, defaultRect);
        BarcodeScanner.a(512, defaultRect);
        BarcodeScanner.a(32, defaultRect);
        BarcodeScanner.a(128, defaultRect);
        BarcodeScanner.a(2, defaultRect);
        BarcodeScanner.a(16, defaultRect);
        BarcodeScanner.a(64, defaultRect);
        BarcodeScanner.a(1, defaultRect);
        BarcodeScanner.a(4, defaultRect);
        BarcodeScanner.a(1024, defaultRect);
        BarcodeScanner.a(2048, defaultRect);
        BarcodeScanner.a(4096, defaultRect);
        BarcodeScanner.a(8192, defaultRect);
        BarcodeScanner.a(16384, defaultRect);
        BarcodeScanner.a(32768, defaultRect);

        resultCallback.setEnabled(false);

        BarcodeScanner.MWBsetParam(4, 16, 0);
        // Result type 2 is the value scanFrameAsync and handleResult check before reading the
        // result bytes as a BarcodeScanner.c_2 list.
        BarcodeScanner.MWBsetResultType(2);
    }

    /**
     * Does nothing until buildScanView has created rootLayout.
     */
    public void switchPreview(boolean status) {
        if (rootLayout != null) {
            if (!status) {
                scanState = ScanState.STOPPED;
                if (scanMode == 1) {
                    com.manateeworks.c_2.a(activity, true);
                }
                // scanState was set to STOPPED just above, so this condition reduces to c_2.c &&
                // restartAllowed.
                if (com.manateeworks.c_2.c && scanState == ScanState.STOPPED && restartAllowed) {
                    com.manateeworks.c_2.a();
                }
            } else {
                scanState = ScanState.PREVIEW;
                if (scanMode == 1) {
                    com.manateeworks.c_2.a(activity, false);
                }
                // scanState was set to PREVIEW just above, so this reduces to !c_2.c.
                if (!com.manateeworks.c_2.c && (scanState != ScanState.STOPPED || !restartAllowed))
                    com.manateeworks.c_2.a(context, surfaceView);
                // In OM_CMB mode the inflated overlay is passed along with the listener's
                // hasNoContainer flag.
                if (com.manateeworks.c_2.a == com.manateeworks.c_2.b_2.OM_CMB && partialOverlay != null) {
                    com.manateeworks.c_2.a(context, partialOverlay, resultListener.hasNoContainer);
                }
            }
        }

    }

    /**
     * Acts only when the requested state differs from flashOn, so asking for the current state
     * does not refresh the icon or call b_2 again.
     */
    public void setFlashOn(boolean on) {
        if (flashOn != on) {
            toggleFlash();
        }
    }

    /**
     * Returns before teardown finishes, because resetView posts its work to the UI thread.
     */
    public void stopScanning() {
        resetView();
    }

    /**
     * Synchronous path: bytes must be an encoded image that BitmapFactory can read, and dataSize
     * must equal the array length. Every path ends in exactly one onScanResult call, with null
     * when nothing decodes.
     */
    public void decodeFrame(byte[] nv21, int dataSize) {
        GrayImage gray = decodeGrayImage(nv21, dataSize);

        if (gray != null) {
            if (gray.pixels != null) {
                lastFrame = gray.pixels;
                lastFrameWidth = gray.width;
                lastFrameHeight = gray.height;
                // Unlike the camera paths, this path does not read the display rotation; it stores
                // 1.
                frameRotation = 1;
            }

            byte[] result = null;

            // Retry with each scanning level until something is found
            for (int n = 1; n <= 5; n++) {
                // The level is a library-wide setting, so after the loop it stays at the level
                // that succeeded, or at 5 if none did.
                BarcodeScanner.MWBsetLevel(n);

                result = BarcodeScanner.MWBscanGrayscaleImage(gray.pixels, gray.width, gray.height);

                if (result != null) {
                    break;
                }
            }

            if (result != null) {
                // With result type 2 the returned bytes are parsed as a list, and only its first
                // entry is reported.
                BarcodeScanner.c_2 list = new BarcodeScanner.c_2(result);
                if (list != null && list.c > 0) {
                        BarcodeScanner.b_2 mwResult = list.a(0);
                        resultListener.onScanResult(mwResult);
                } else {
                    resultListener.onScanResult(null);
                }
            } else {
                resultListener.onScanResult(null);
            }
        } else {
            resultListener.onScanResult(null);
        }
    }

    /**
     * Example: a 4000x3000 image halves twice to 1000x750, giving scale 4; the decoder samples by
     * 4 and the result is redrawn onto a 1000x750 canvas before conversion. Returns null on a size
     * mismatch, unreadable data or a failed decode.
     */
    private GrayImage decodeGrayImage(byte[] imageData, int dataSize) {
        // A length that differs from dataSize is treated as corrupt input rather than decoded
        // partially.
        if (imageData.length != dataSize) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass reads the image dimensions without allocating pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageData, 0, dataSize, options);

        // Data BitmapFactory cannot parse leaves non-positive dimensions, which ends the decode
        // here.
        if (options.outHeight <= 0 || options.outWidth <= 0) {
            return null;
        }
        int scale = 1;
        int width = options.outWidth;
        int height = options.outHeight;

        // Both sides are halved together, keeping the aspect ratio; integer division drops odd
        // remainders, such as 1001 becoming 500.
        while (height > maxImageSize || width > maxImageSize) {
            width /= 2;
            height /= 2;
            scale *= 2;
        }

        options.inJustDecodeBounds = false;
        // inSampleSize equal to scale makes the decoder return roughly width x height instead of
        // the full-size image.
        options.inSampleSize = scale;
        Bitmap origImage = null;
        origImage = BitmapFactory.decodeByteArray(imageData, 0, dataSize, options);

        if (origImage == null) {
            return null;
        }

        // Redrawing onto an exact width x height ARGB_8888 bitmap makes getPixels return exactly
        // pixelCount values whatever size and format the sampled decode produced; any area the
        // decode did not cover stays transparent zero and becomes luma 0.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);
        canvas.drawBitmap(origImage, 0f, 0f, new Paint());

        final int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        result.getPixels(pixels, 0, width, 0, 0, width, height);

        GrayImage grayImage = new GrayImage(width, height);

        // Luma conversion of each ARGB pixel
        int k = pixels.length;
        for (int i = 0; i < k; ++i) {
            int R = (pixels[i] >> 16) & 0xff;
            int G = (pixels[i] >> 8) & 0xff;
            int B = (pixels[i] & 0xff);

            // Rec. 601 luma weights; pure red 255 gives 76, pure white gives 255. The clamps catch
            // floating-point results just outside 0 to 255.
            int gr = (int) (R * .299 + G * .587 + B * .114);
            if (gr < 0) {
                gr = 0;
            }
            if (gr > 255) {
                gr = 255;
            }
            grayImage.pixels[i] = (byte) gr;
        }

        // Both bitmaps are recycled once their pixels have been copied into grayImage.
        result.recycle();
        origImage.recycle();

        return grayImage;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * Maps each code's scanning rect from the visible part of the preview onto the whole surface.
     * Example: surface width 1200 and scroll view width 1000 give centerLeft 0.0833 and
     * centerWidth 0.833, so a first entry of 10 becomes (0.10*0.833+0.0833)*100 = 16.67 and a
     * third entry of 80 becomes 66.67.
     */
    private void fitPreviewToView() {
        if (rootLayout != null) {
            // Visible part of the preview, as fractions of the surface size
            float centerLeft = (surfaceView.getWidth() - scrollView.getWidth()) / 2.0f / surfaceView.getWidth();
            float centerTop = (surfaceView.getHeight() - scrollView.getHeight()) / 2.0f / surfaceView.getHeight();
            float centerWidth = (float) scrollView.getWidth() / surfaceView.getWidth();
            float centerHeight = (float) scrollView.getHeight() / surfaceView.getHeight();

            // For a portrait surface the horizontal and vertical fractions are swapped before
            // mapping.
            if (surfaceView.getWidth() < surfaceView.getHeight()) {
                float swap = centerTop;
                centerTop = centerLeft;
                centerLeft = swap;
                swap = centerHeight;
                centerHeight = centerWidth;
                centerWidth = swap;
            }
            RectF mirrorRect = null;

            int codes[] = {32, 256, 8, 512, 128, 2, 16, 64, 1, 4, 1024, 2048, 4096, 8192, 16384, 32768};

            // The first call stores the values from BarcodeScanner.a for each code; later calls
            // restore them first, so calls from updateView and the delayed layout task start from
            // the same base and do not shrink the rects again.
            if (scanRects == null) {
                scanRects = new ArrayList<>();
                for (int i = 0; i < codes.length; i++) {
                    mirrorRect = BarcodeScanner.a(codes[i]);
                    scanRects.add(i, mirrorRect);
                }
            } else {
                for (int i = 0; i < codes.length; i++) {
                    BarcodeScanner.MWBsetScanningRect(codes[i], scanRects.get(i).left, scanRects.get(i).top, scanRects.get(i).right, scanRects.get(i).bottom);
                }
            }

            // The first two array entries are scaled and shifted by the visible-area offset, the
            // last two are only scaled; all four are read before the set, so they are the restored
            // values.
            for (int i = 0; i < codes.length; i++)
                BarcodeScanner.MWBsetScanningRect(codes[i], (BarcodeScanner.MWBgetScanningRectArray(codes[i])[0] / 100.0f * (surfaceView.getWidth() * centerWidth) / surfaceView.getWidth() + centerLeft) * 100, (BarcodeScanner.MWBgetScanningRectArray(codes[i])[1] / 100.0f * (surfaceView.getHeight() * centerHeight) / surfaceView.getHeight() + centerTop) * 100, BarcodeScanner.MWBgetScanningRectArray(codes[i])[2] / 100.0f * (surfaceView.getWidth() * centerWidth) / surfaceView.getWidth() * 100, BarcodeScanner.MWBgetScanningRectArray(codes[i])[3] / 100.0f * (surfaceView.getWidth() * centerHeight) / surfaceView.getWidth() * 100);

        }
    }

    /**
     * Example: configured 150 to 400 with maxZoom 300 gives 150 to 300; when the value read back
     * is still -1, the configured bounds stay as they are.
     */
    public static void initZoomRange() {
        zoomMin = configuredZoomMin;
        zoomMax = configuredZoomMax;
        if (maxZoom == -1)
            maxZoom = com.manateeworks.b_2.b().c();
        if (maxZoom != -1) {
            if (maxZoom < zoomMax)
                zoomMax = maxZoom;
            if (maxZoom < zoomMin)
                zoomMin = maxZoom;
        }
    }

    /**
     * Recomputes the range, then sends the value for zoomMode to b_2.b().a; mode 0 always sends
     * 100, whatever the range.
     */
    public void applyZoom() {
        if (configuredZoomMin != 0 && configuredZoomMax != 0) {
            zoomMin = configuredZoomMin;
            zoomMax = configuredZoomMax;
            if (maxZoom == -1)
                maxZoom = com.manateeworks.b_2.b().c();
            // Example: configured 200 to 500 with maxZoom 400 gives 200 to 400.
            if (maxZoom < zoomMax)
                zoomMax = maxZoom;
            if (maxZoom < zoomMin)
                zoomMin = maxZoom;
        } else {
            zoomMin = 150;
            zoomMax = 300;
        }


        switch (zoomMode) {
            case 0:
                com.manateeworks.b_2.b().a(100);
                if (zoomButton != null)
                    zoomButton.setImageResource(context.getResources().getIdentifier("zoom", "drawable", context.getPackageName()));
                break;
            case 1:
                com.manateeworks.b_2.b().a(zoomMin);
                if (zoomButton != null)
                    zoomButton.setImageResource(context.getResources().getIdentifier("zoom", "drawable", context.getPackageName()));
                break;
            case 2:
                com.manateeworks.b_2.b().a(zoomMax);
                if (zoomButton != null)
                    zoomButton.setImageResource(context.getResources().getIdentifier("zoom_out", "drawable", context.getPackageName()));
                break;
        }
    }

    /**
     * Steps 0 to 1 to 2 and back to 0, and applies the new mode at once.
     */
    private void cycleZoom() {
        zoomMode++;

        if (zoomMode > 2)
            zoomMode = 0;

        applyZoom();

    }

    /**
     * When b_2.b().d() returns false, the flash button is hidden and flashOn is not passed on.
     */
    private void updateFlashButton() {
        if (com.manateeworks.b_2.b().d()) {

            if (flashButton != null) {
                if (flashOn)
                    flashButton.setImageResource(activity.getResources().getIdentifier("flashbuttonon", "drawable", activity.getApplication().getPackageName()));
                else
                    flashButton.setImageResource(activity.getResources().getIdentifier("flashbuttonoff", "drawable", activity.getApplication().getPackageName()));

                flashButton.postInvalidate();
            }

            // Passes the current flashOn to b_2.b().a after the icon has been updated.
            com.manateeworks.b_2.b().a(flashOn);

        } else {
            if (flashButton != null) {
                flashButton.setVisibility(View.GONE);
            }
        }
    }

    private void toggleFlash() {
        flashOn = !flashOn;
        updateFlashButton();
    }

    /**
     * Does nothing unless the CAMERA permission is already granted; the view work runs on the UI
     * thread, and rootLayout, scanLayer, scrollView and the spinner are created only once and then
     * reused.
     */
    @SuppressLint("NewApi")
    private void buildScanView() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

            com.manateeworks.c_2.a(context, false);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs before applyZoom, which sends zoom values through b_2.b().
                    com.manateeworks.b_2.a(context);

                    applyZoom();

                    if (rootLayout == null) {
                        rootLayout = new RelativeLayout(context);
                        scanLayer = new RelativeLayout(context);
                        scrollView = new ScrollView(context);
                        loadingSpinner = new ProgressBar(context);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        loadingSpinner.setLayoutParams(params);
                        loadingSpinner.setVisibility(View.VISIBLE);
                    }

                    scrollView.setFillViewport(true);
                    scrollView.setVerticalScrollBarEnabled(false);
                    // Consuming every touch stops the user from scrolling; the visible window is
                    // set only by scrollTo in layoutViews.
                    scrollView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    // Kept invisible until startCamera shows it and hides the spinner.
                    scrollView.setVisibility(View.INVISIBLE);

                    if (surfaceView == null) {
                        surfaceView = new SurfaceView(context);
                    }
                    // Uses the container's current size, which is 0x0 if the container has not
                    // been laid out yet.
                    rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(container.getWidth(), container.getHeight()));

                    // A SurfaceView kept from an earlier build may already be attached to
                    // scanLayer, and a view can have only one parent.
                    if (surfaceView.getParent() == null)
                        scanLayer.addView(surfaceView);

                    // Legacy mode builds 50dp flash and zoom buttons in code, placed top-right and
                    // top-left; the other mode inflates a layout and finds its controls by tag.
                    if (com.manateeworks.c_2.a == com.manateeworks.c_2.b_2.OM_LEGACY) {
                        if (showFlashButton) {
                            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
                            flashButton = new ImageButton(context);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            flashButton.setImageResource(context.getResources().getIdentifier("flashbuttonoff", "drawable", context.getPackageName()));
                            flashButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            flashButton.setBackgroundColor(Color.TRANSPARENT);
                            // Each click flips flashOn and updates the icon through toggleFlash.
                            if (flashButton != null) {
                                flashButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        toggleFlash();
                                    }
                                });
                            }
                            scanLayer.addView(flashButton, params);
                            scanLayer.bringChildToFront(flashButton);
                        }
                        if (showZoomButton) {
                            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
                            zoomButton = new ImageButton(context);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
                            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            zoomButton.setImageResource(context.getResources().getIdentifier("zoom", "drawable", context.getPackageName()));
                            zoomButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            zoomButton.setBackgroundColor(Color.TRANSPARENT);
                            if (zoomButton != null) {
                                zoomButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        cycleZoom();
                                    }
                                });
                            }

                            scanLayer.addView(zoomButton, params);
                            scanLayer.bringChildToFront(zoomButton);
                        }
                    } else {
                        // The previous overlay is removed before a new one is inflated, so
                        // repeated builds do not stack overlays.
                        if (partialOverlay != null && partialOverlay.getParent() != null) {
                            ((ViewGroup) partialOverlay.getParent()).removeView(partialOverlay);
                        }
                        // The full-screen layout is used when the listener has no container, the
                        // partial one otherwise.
                        partialOverlay = (RelativeLayout) ScanPreviewController.activity.getLayoutInflater().inflate(resultListener.hasNoContainer ?
                                context.getResources().getIdentifier("cmb_scanner_view", "layout", ((Activity) context).getApplication().getPackageName()) :
                                context.getResources().getIdentifier("cmb_scanner_partial_view", "layout", ((Activity) context).getApplication().getPackageName()), null);
                        scanLayer.addView(partialOverlay);
                        scanLayer.bringChildToFront(partialOverlay);
                        zoomButton = (ImageButton) partialOverlay.findViewWithTag("1110");
                        flashButton = (ImageButton) partialOverlay.findViewWithTag("1111");
                        auxButton = (ImageButton) partialOverlay.findViewWithTag("1112");
                        timeoutBar = (ProgressBar) partialOverlay.findViewWithTag("1116");

                        // Tagged controls may be missing from the inflated layout, hence the null
                        // checks; disabled buttons are hidden rather than removed.
                        if (zoomButton != null) {
                            if (!showZoomButton) {
                                zoomButton.setVisibility(View.GONE);
                            } else {
                                zoomButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        cycleZoom();
                                    }
                                });
                            }
                        }

                        if (flashButton != null) {
                            if (!showFlashButton) {
                                flashButton.setVisibility(View.GONE);
                            } else {
                                flashButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        toggleFlash();
                                    }
                                });
                            }
                        }
                    }

                    // The overlay view is placed in a 70dp square at the top centre, after
                    // detaching it from any earlier parent.
                    if (overlayView != null) {
                        int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, context.getResources().getDisplayMetrics());
                        if (overlayView.getParent() != null)
                            ((RelativeLayout) overlayView.getParent()).removeView(overlayView);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(margins, margins);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        scanLayer.addView(overlayView, params);
                        scanLayer.bringChildToFront(overlayView);
                    }

                    // Runs before the views are attached below when buildScanView is on the UI
                    // thread, since runOnUiThread then runs it immediately.
                    layoutViews();

                    // Each view is detached before being added, because addView throws when the
                    // child already has a parent; the spinner is added last so it draws above the
                    // scroll view.
                    detachFromParent(scanLayer);
                    scrollView.addView(scanLayer);
                    scrollView.setClipToPadding(true);
                    detachFromParent(scrollView);
                    rootLayout.addView(scrollView);
                    detachFromParent(rootLayout);
                    container.addView(rootLayout);
                    detachFromParent(loadingSpinner);
                    rootLayout.addView(loadingSpinner);

                    SurfaceHolder surfaceHolder = surfaceView.getHolder();
                    // surfaceChanged on this object is what eventually starts the camera.
                    surfaceHolder.addCallback(ScanPreviewController.this);
                    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                }
            });
        }
    }

    private static void detachFromParent(View view) {
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
    }

    /**
     * Sizes the preview to cover the container at the display's aspect ratio, then shows a centred
     * window of it. Example: container 1080x1200 on a 1080x2340 display gives ratio 2.1667 and a
     * 1080x2340 preview, scrolled to y = 1170 - 600 = 570.
     */
    private void layoutViews() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (rootLayout != null) {
                    int containerWidth = activity.findViewById(android.R.id.content).getWidth();
                    int containerHeight = activity.findViewById(android.R.id.content).getHeight();

                    WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);

                    // As named, screenHeight holds the container's width and screenWidth its
                    // height.
                    final double screenHeight = container.getMeasuredWidth();
                    final double screenWidth = container.getMeasuredHeight();
                    double controllerAspectRatio = (float) size.y / (float) size.x;
                    double newHeight = screenHeight * controllerAspectRatio;
                    int floatHeight;
                    int floatWidth;
                    // Otherwise the width is stretched instead: with ratio 0.4615 and a 1080x1200
                    // container, newHeight 498 is below 1200, giving a 2600x1200 preview.
                    if (newHeight >= screenWidth) {
                        floatHeight = (int) Math.round(newHeight);
                        floatWidth = (int) Math.round(screenHeight);
                    } else {
                        floatWidth = (int) Math.round(screenWidth / controllerAspectRatio);
                        floatHeight = (int) Math.round(screenWidth);
                    }

                    RelativeLayout.LayoutParams params;

                    // The scroll view stays the container's size and acts as the viewport onto the
                    // larger scanLayer.
                    params = new RelativeLayout.LayoutParams((int) Math.round(screenHeight), (int) Math.round(screenWidth));

                    scrollView.setLayoutParams(params);
                    scanLayer.setLayoutParams(new FrameLayout.LayoutParams(Math.round(floatWidth), Math.round(floatHeight)));
                    surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(Math.round(floatWidth), Math.round(floatHeight)));

                    if (com.manateeworks.c_2.a == com.manateeworks.c_2.b_2.OM_LEGACY) {

                        if (showFlashButton) {
                            int dp6 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, activity.getResources().getDisplayMetrics());
                            params = (RelativeLayout.LayoutParams) flashButton.getLayoutParams();
                            // The margins move the buttons into the visible window plus 6dp; in
                            // the 1080x2340 example the top margin is 570 plus 6dp.
                            params.topMargin = (int) (floatHeight / 2.0f - screenWidth / 2.0) + dp6;
                            params.rightMargin = (int) ((floatWidth - screenHeight) / 2.0) + dp6;
                            flashButton.setLayoutParams(params);
                        }

                        if (showZoomButton) {
                            params = (RelativeLayout.LayoutParams) zoomButton.getLayoutParams();
                            int dp6 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, activity.getResources().getDisplayMetrics());
                            params.topMargin = (int) ((floatHeight - screenWidth) / 2.0) + dp6;
                            params.leftMargin = (int) ((floatWidth - screenHeight) / 2.0) + dp6;
                            zoomButton.setLayoutParams(params);
                        }

                    } else {
                        // The overlay is set to the viewport size and centred in the larger
                        // scanLayer, so it covers exactly the visible part.
                        if (partialOverlay != null) {
                            params = (RelativeLayout.LayoutParams)
                                    partialOverlay.getLayoutParams();
                            params.height = (int) screenWidth;
                            params.width = (int) screenHeight;
                            params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            partialOverlay.setLayoutParams(params);
                        }
                    }

                    if (overlayView != null) {
                        params = (RelativeLayout.LayoutParams) overlayView.getLayoutParams();
                        // Places the overlay view 6dp above the viewport's bottom edge minus 80dp.
                        params.topMargin = (int) ((floatHeight - screenWidth) / 2.0 + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, activity.getResources().getDisplayMetrics()) + screenWidth - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics()));
                        overlayView.setLayoutParams(params);
                    }

                    // scanLayer stays hidden until the delayed task has applied rects and scroll
                    // position.
                    scanLayer.setVisibility(View.INVISIBLE);

                    final int finalFloatHeight = floatHeight;
                    final int finalFloatWidth = floatWidth;
                    // A single-shot Timer waits 300 ms, then moves to the UI thread, so the new
                    // layout params have had a layout pass before fitPreviewToView and scrollTo
                    // read view sizes; cancel ends the timer's thread.
                    final Timer layoutTimer = new Timer();
                    layoutTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            layoutTimer.cancel();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // release sets rootLayout to null, so a release within the 300
                                    // ms skips this work.
                                    if (rootLayout != null) {
                                        fitPreviewToView();
                                        // Scrolls so the viewport is centred within the oversized
                                        // preview.
                                        scrollView.scrollTo((int) (finalFloatWidth / 2.0f - screenHeight / 2.0), (int) (finalFloatHeight / 2.0f - screenWidth / 2.0));
                                        if (scanMode == 2) {
                                            if (overlayImage == null) {
                                                overlayImage = new ImageView(activity);
                                                overlayImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                                overlayImage.setImageResource(activity.getResources().getIdentifier("overlay_mw", "drawable", activity.getPackageName()));
                                                scanLayer.addView(overlayImage);
                                            }

                                            RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(Math.round(finalFloatWidth), Math.round(finalFloatHeight));
                                            overlayParams.topMargin = Math.round(finalFloatHeight / 2.0f - finalFloatHeight / 2);
                                            overlayParams.width = Math.round(finalFloatWidth);
                                            overlayParams.height = Math.round(finalFloatHeight);
                                            overlayParams.topMargin = Math.round(finalFloatHeight / 2.0f - finalFloatHeight / 2);
                                            overlayImage.setLayoutParams(overlayParams);
                                            overlayImage.setVisibility(View.VISIBLE);
                                        } else {
                                            if (overlayImage != null)
                                                overlayImage.setVisibility(View.GONE);
                                        }

                                        if (scanMode == 1) {
                                            com.manateeworks.c_2.a();
                                            // The camera-side calls are repeated only while
                                            // scanning is active or restarts are not allowed.
                                            if (scanState != ScanState.STOPPED || !restartAllowed) {
                                                com.manateeworks.c_2.a(activity, surfaceView);
                                                if (com.manateeworks.c_2.a == com.manateeworks.c_2.b_2.OM_CMB && partialOverlay != null)
                                                    com.manateeworks.c_2.a(context, partialOverlay, resultListener.hasNoContainer);
                                                com.manateeworks.c_2.a(activity, false);
                                            }

                                        }

                                        // Layout is requested before scanLayer becomes visible
                                        // with its final size.
                                        rootLayout.requestLayout();
                                        scanLayer.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }, 300);

                }
            }
        });
    }

    /**
     * Defers startCamera by 1 ms on a timer thread and then on the UI thread; surfaceReady makes
     * later surfaceChanged calls for the same surface do nothing.
     */
    @Override
    public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                t.cancel();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!surfaceReady) {
                            surfaceReady = true;
                            startCamera(holder);
                        }
                    }
                });
            }
        }, 1);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag lets the next surfaceChanged start the camera again.
        surfaceReady = false;
    }

    /**
     * Runs on decodeHandler's thread for message 3, after scanState has been set to STOPPED; it
     * converts bytes, beeps, notifies the listener and then handles vibration or resume.
     */
    private void handleResult(BarcodeScanner.b_2 res) {
        // Calls c_2.a with res.l.e, res.h and res.i only when res.l is present, b_2.b().a() is
        // non-null and scanMode is 1.
        if (res.l != null && com.manateeworks.b_2.b().a() != null && scanMode == 1) {
            com.manateeworks.c_2.a(res.l.e, res.h, res.i);
        }

        byte[] byteData = null;

        if (res != null && res.c != null ) {
            byteData = res.c;
        }

        String strData = "";

        // The parser branch needs a non-zero parserType and result type 2, and for parserType 1
        // also res.j; inside it the raw bytes are converted only when MWPgetJSON returns null, and
        // otherwise strData stays empty.
        if (parserType != 0 && BarcodeScanner.MWBgetResultType() == 2 && (parserType != 1 || res.j)) {
            // Raw bytes are only converted when the parser gives no result
            if (MWParser.MWPgetJSON(parserType, res.d.getBytes()) == null) {
                try {
                    strData = new String(byteData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    int len = byteData.length;
                    strData = "";
                    for (int i = 0; i < len; i++)
                        strData += (char) byteData[i];
                    e.printStackTrace();
                }
            }
        } else {
            try {
                strData = new String(byteData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                int len = byteData.length;
                strData = "";
                for (int i = 0; i < len; i++)
                    strData += (char) byteData[i];
                e.printStackTrace();
            }
        }

        // The ToneGenerator is created once and kept in CameraConnector; any exception from
        // creating it or playing tones is swallowed, so the listener is still notified.
        try {
            if (CameraConnector.toneGenerator == null) {
                CameraConnector.toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            }

            for (int i = 0; i < CameraConnector.beepCount; i++) {
                switch (CameraConnector.beepType) {
                    case 0:
                        CameraConnector.toneGenerator.startTone(ToneGenerator.TONE_CDMA_SOFT_ERROR_LITE, 90);
                        break;
                    case 1:
                        CameraConnector.toneGenerator.startTone(ToneGenerator.TONE_DTMF_D, 90);
                        break;
                    case 2:
                        CameraConnector.toneGenerator.startTone(ToneGenerator.TONE_CDMA_MED_SS, 90);
                        break;
                }
            }
        } catch (Exception e) {
        }

        resultListener.onScanResult(res);

        // Trigger mode 5 skips vibration and instead puts scanState back to PREVIEW, so scanning
        // continues after each result.
        if (CameraConnector.vibrationGood && CameraConnector.triggerMode != 5) {
            Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vib != null)
                vib.vibrate(200);
        }

        if (CameraConnector.triggerMode == 5)
            scanState = ScanState.PREVIEW;
    }

    /**
     * Returns null when no frame has been recorded or when the conversion by b_2.b().a throws.
     */
    public Bitmap getLastBitmap() {
        if (lastFrame != null) {
            try {
                return com.manateeworks.b_2.b().a(lastFrame, lastFrameWidth, lastFrameHeight);
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Falls back to the last captured frame when no result frame exists; a failed conversion
     * returns null without that fallback.
     */
    public Bitmap getDecodedBitmap() {
        if (decodedFrame != null) {
            try {
                return com.manateeworks.b_2.b().a(decodedFrame, decodedFrameWidth, decodedFrameHeight);
            } catch (Exception e) {
            }
        } else {
            return getLastBitmap();
        }

        return null;
    }

    /**
     * Records the frame as lastFrame even when no slot is free, so getLastBitmap stays current
     * while frames are being skipped. Frames that find every slot taken are dropped, not queued.
     */
    private static void scanFrameAsync(final byte[] frame, final int width, final int height) {
        if (maxThreads > cpuCount)
            maxThreads = cpuCount;

        if (frame != null) {
            lastFrame = frame;
            lastFrameWidth = width;
            lastFrameHeight = height;
            frameRotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        }

        // A reserved slot is released on every path: when already stopped, when the thread ends
        // early, and when the thread finishes.
        if (reserveDecodeSlot()) {

            if (scanState != ScanState.STOPPED) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The thread scans its own copy, and that copy is what decodedFrame keeps.
                        byte worker[] = frame.clone();

                        byte[] result = BarcodeScanner.MWBscanGrayscaleImage(worker, width, height);

                        // A stop that happens during the scan discards the result without posting
                        // any message.
                        if (scanState == ScanState.STOPPED) {
                            releaseDecodeSlot();
                            return;
                        }

                        BarcodeScanner.b_2 mwResult = null;

                        // With result type 2 the bytes are parsed as a list, and result is
                        // replaced by the first entry's data.
                        if (result != null && BarcodeScanner.MWBgetResultType() == 2) {
                            BarcodeScanner.c_2 list = new BarcodeScanner.c_2(result);
                            if (list.c > 0) {
                                mwResult = list.a(0);
                                result = mwResult.c;
                            }
                        }

                        // claimResult lets only the first thread holding a result report it; every
                        // other thread posts message 4.
                        if (result != null && claimResult()) {
                            if (frame != null) {
                                decodedFrame = worker;
                                decodedFrameWidth = width;
                                decodedFrameHeight = height;
                                decodedRotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                            }
                            BarcodeScanner.MWBsetDuplicate(mwResult.c, mwResult.e);
                            Handler handler = decodeHandler;
                            if (handler != null) {
                                // Message 3 carries the result object and copies mwResult.f into
                                // arg1.
                                Message m = Message.obtain(handler, 3, mwResult);
                                m.arg1 = mwResult.f;
                                m.sendToTarget();
                            }
                        } else {
                            // The handler's switch has no case for 4, so these messages go only
                            // through captureFrameFromMessage.
                            Handler handler = decodeHandler;
                            if (handler != null)
                                Message.obtain(handler, 4).sendToTarget();
                        }

                        releaseDecodeSlot();
                    }
                }).start();

            } else {
                releaseDecodeSlot();
            }

        }
    }

    /**
     * Synchronized on the class, like releaseDecodeSlot and claimResult. Example: with maxThreads
     * 4 and four threads running it returns false.
     */
    private static synchronized boolean reserveDecodeSlot() {
        if (activeDecodeCount >= maxThreads)
            return false;
        activeDecodeCount++;
        return true;
    }

    private static synchronized void releaseDecodeSlot() {
        activeDecodeCount--;
    }

    /**
     * Test-and-set under the class lock: the first caller while not STOPPED gets true and stops
     * the state; all later callers get false.
     */
    private static synchronized boolean claimResult() {
        if (scanState == ScanState.STOPPED)
            return false;
        scanState = ScanState.STOPPED;
        return true;
    }

    /**
     * Runs for every handler message but records a frame only from the first one, and only if that
     * message carries an object.
     */
    private void captureFrameFromMessage(Message mwMessage, int videoResolution) {
        if (firstMessageSeen)
            return;

        firstMessageSeen = true;

        if (mwMessage.obj != null) {
            lastFrame = (byte[]) mwMessage.obj;
            lastFrameWidth = mwMessage.arg1;
            lastFrameHeight = mwMessage.arg2;
            frameRotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        }
    }

    /**
     * Sets the capture size and hands the holder to b_2 with the portrait flag; an IOException or
     * RuntimeException returns before the handler and frame delivery are set up, and surfaceReady
     * stays true, so there is no retry until the surface is destroyed.
     */
    private void startCamera(SurfaceHolder holder) {
        try {
            if (highResolution) {
                com.manateeworks.b_2.a(1920, 1080);
            } else {
                com.manateeworks.b_2.a(1280, 720);
            }

            com.manateeworks.b_2.b().a(holder, activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
            if (maxZoom == -1)
                maxZoom = com.manateeworks.b_2.b().c();

            // A maximum of 100 or less leaves nothing above mode 0's value of 100, so the zoom
            // button is hidden.
            if (maxZoom <= 100) {
                if (zoomButton != null)
                    zoomButton.setVisibility(View.GONE);
            } else {
                if (showZoomButton && zoomButton != null)
                    zoomButton.setVisibility(View.VISIBLE);
                applyZoom();
            }

        } catch (IOException e) {
            return;
        } catch (RuntimeException e) {
            return;
        }

        // Created once and reused across restarts until resetView sets it to null; the no-looper
        // Handler constructor binds it to the calling thread, which here is the UI thread reached
        // through surfaceChanged.
        if (decodeHandler == null) {
            decodeHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message mwMessage) {
                    captureFrameFromMessage(mwMessage, 1);

                    // 1: new frame, 2: refocus request, 3: decoded result
                    switch (mwMessage.what) {
                        case 1:
                            scanFrameAsync((byte[]) mwMessage.obj, mwMessage.arg1, mwMessage.arg2);
                            break;
                        // Re-registers for message 2 only while scanning, so the cycle ends once
                        // scanState is STOPPED.
                        case 2:
                            if (scanState == ScanState.PREVIEW || scanState == ScanState.DECODING) {
                                com.manateeworks.b_2.b().b(decodeHandler, 2);
                            }
                            break;
                        case 3:
                            // Stopping first keeps other frames from starting decodes while the
                            // result is handled; handleResult may put the state back to PREVIEW.
                            scanState = ScanState.STOPPED;
                            handleResult((BarcodeScanner.b_2) mwMessage.obj);
                            break;
                    }

                    return false;
                }
            });
        }

        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        mirrored = false;
        // The flag b_2.d chooses between the front and back camera info.
        Camera.getCameraInfo((com.manateeworks.b_2.d ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK), camInfo);
        if (camInfo.orientation == 270) {
            BarcodeScanner.MWBsetFlags(0, 24);
            mirrored = true;
        } else {
            BarcodeScanner.MWBsetFlags(0, 16);
        }

        com.manateeworks.b_2.b().h();

        // The state is set before the handler is registered for frames, so the first frames
        // already see initialState.
        scanState = initialState;

        com.manateeworks.b_2.b().a(decodeHandler, 1);
        com.manateeworks.b_2.b().b(decodeHandler, 2);

        // The first successful start reveals the preview and hides the loading spinner.
        if (scrollView != null && scrollView.getVisibility() != View.VISIBLE) {
            scrollView.setVisibility(View.VISIBLE);
            loadingSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the UI thread: it stops the state so running threads drop their results, and
     * registers a fresh Handler with no callback for message 1, whose default handling ignores the
     * messages. rootLayout itself is kept, so a later buildScanView reuses it.
     */
    private void resetView() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scanState = ScanState.STOPPED;
                zoomMode = 0;
                com.manateeworks.b_2.b().a(new Handler(), 1);

                if (rootLayout != null) {
                    if (scanMode == 1) {
                        com.manateeworks.c_2.a();
                    } else if (scanLayer != null) {
                        if (scanMode == 2)
                            scanLayer.removeView(overlayImage);
                    }
                    com.manateeworks.b_2.b().i();

                    scanLayer.removeAllViews();
                    scrollView.removeView(scanLayer);
                    rootLayout.removeAllViews();
                    if (rootLayout.getParent() != null)
                        ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
                    // Setting this to null makes the next startCamera create a new handler.
                    decodeHandler = null;
                    // Called even when no progress timer is running; stopProgressTimer absorbs the
                    // resulting exception.
                    stopProgressTimer();
                }
            }
        });
    }

    /**
     * Drops the view references, so the next buildScanView creates new views, and unregisters the
     * Application lifecycle callbacks.
     */
    public void release() {
        rootLayout = null;
        scanLayer = null;
        surfaceView = null;
        scrollView = null;
        overlayImage = null;
        flashButton = null;
        ((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * The assignment is posted to the UI thread and takes effect at the next buildScanView and
     * layoutViews.
     */
    public void setOverlayView(final RelativeLayout view) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                overlayView = view;
            }
        });
    }

    /**
     * timeoutValue is in milliseconds, since each tick counts 250; 0 hides the bar, and nothing
     * happens when the inflated overlay has no bar tagged 1116. Must be called on a thread with a
     * Looper, because startProgressTimer creates a Handler.
     */
    public void showProgress(int timeoutValue) {

        if (timerHandler != null)
            stopProgressTimer();
        if (timeoutBar == null)
            return;

        if (timeoutValue == 0)
            timeoutBar.setVisibility(View.GONE);
        else {
            timeoutBar.setVisibility(View.VISIBLE);
            progressElapsed = 0;
            timeoutBar.setMax(timeoutValue);
            startProgressTimer();
        }
    }

    int progressElapsed = 0;
    /**
     * Example with max 1000: ticks set progress to 750, 500, 250 and 0, the first right away and
     * then every 250 ms; the tick that reaches max stops the timer.
     */
    Runnable progressTicker = new Runnable() {
        public void run() {
            progressElapsed += 250;
            timeoutBar.setProgress(timeoutBar.getMax() - progressElapsed);
            if (progressElapsed >= timeoutBar.getMax())
                stopProgressTimer();
            else
                timerHandler.postDelayed(progressTicker, 250);

        }
    };

    /**
     * The first tick runs synchronously, and later ticks post themselves to the new handler.
     */
    private void startProgressTimer() {
        timerHandler = new Handler();
        progressTicker.run();
    }

    /**
     * Removes pending ticks; the catch absorbs the NullPointerException raised when timerHandler
     * is already null.
     */
    private void stopProgressTimer() {
        try {
            timerHandler.removeCallbacks(progressTicker);
            timerHandler = null;
        } catch (Exception e) {

        }
    }

}
