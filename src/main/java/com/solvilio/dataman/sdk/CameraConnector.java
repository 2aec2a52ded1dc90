/*
 * Bridges a camera barcode scanner to a byte-stream connector protocol. Text commands arrive
 * through writeRaw and are parsed by handleCommand into settings changes, trigger control and
 * image requests. Every reply and scan result is appended to one shared output buffer, which
 * readRaw hands back to the caller. open must run before scanning: it checks camera permission,
 * builds the preview controller, registers the license and applies the mode bits, while close
 * tears these down and marks the stream ended. Many settings are static, so they are shared by
 * every instance.
 */
package com.solvilio.dataman.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.solvilio.dataman.sdk.exceptions.ConnectorException;
import com.manateeworks.BarcodeScanner;
import com.manateeworks.b_2;
import com.manateeworks.c_2;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The UI work assumes the constructor's context is an Activity: open, close and the scan paths
 * cast it to one to inflate views and post to the UI thread.
 */
class CameraConnector extends BaseConnector {

    //MX-Mobile settings
    public static int triggerMode = 2;
    /**
     * sendResultImage passes this to sendImage as the encoding; a value outside 0–2 produces no
     * image output.
     */
    public static int imageFormat = 1; // 0 = BMP, 1 - JPG, 2 - PNG
    /**
     * Used as the JPEG quality (0–100) for result images; PNG ignores it and BMP has none.
     */
    public static int imageQuality = 50;
    /**
     * sendResultImage passes this to sendImage as the scale-down exponent, so the default 1 halves
     * each side of the result image (1280x720 becomes 640x360); 0 sends it at full size.
     */
    public static int imageRotation = 1;
    /**
     * Milliseconds before scanTimeoutTask fires after a trigger; zero or less never schedules the
     * task, so the scan runs until it is stopped.
     */
    public static int scanTimeoutMs = 60000;
    /**
     * Static, so the last constructed connector's mode applies to all instances: 1 hides the flash
     * button and makes getAutoStop true, 2 makes it false, and 3 is the only mode that sets b_2.d
     * in the constructor.
     */
    public static int connectorMode = 0;
    /**
     * Header style for writeResult: 0 sends no header, 2 adds a length field, and any other value
     * sends the id and code only.
     */
    public static int outputFormat = 0;
    /**
     * When above zero, writeResult puts the result id after "::" in each header; otherwise the id
     * is left out.
     */
    public static int stringsEnabled = 1;
    public static boolean autoStopEnabled = false;
    public static int decoderThreads = 1;
    /**
     * Number of tones the BEEP command plays, each 90 ms with 180 ms between them; zero or less
     * plays none.
     */
    public static int beepCount = 1;
    /**
     * Selects one of three ToneGenerator tones for BEEP (0, 1 or 2); any other value stays silent.
     */
    public static int beepType = 1;
    /**
     * Read and changed here only through the VIBRATION.GOOD GET and SET commands.
     */
    public static boolean vibrationGood = true;
    public static int defaultMode = 2;
    public static int restartDelayMs = 3000;
    /**
     * Read by getAutoStop for modes other than 1 and 2, and by setTrigger, which requests flash
     * only when both this flag and the trigger are on; applyModeBits resets it to false when no
     * mode bits are given.
     */
    public static boolean autoStopFlag = false;
    public static boolean internalLightEnabled = false;
    public static boolean reservedOption = false;
    /**
     * Indexed by result kind as this class uses it: 0 the read string, 1 the XML result, 2
     * statistics, 3 the result image, 4 SVG graphics. Only the string is on by default.
     */
    public static boolean[] resultTypeEnabled = {true, false, false, false, false, false, false, false, false, false, false};
    private static String TAG = "CameraConnector";

    /**
     * Cached across instances once read from the manifest, so registerLicense looks it up only
     * while it is still null.
     */
    private static String licenseKey = null;
    /**
     * Used for protocol headers, XML and SVG payloads and for decoding incoming requests, so a
     * non-ASCII character becomes the charset's replacement byte when encoded.
     */
    private final String charsetName = "US-ASCII";
    /**
     * When set, registration goes through MWBregisterSDKCustom with this data; the status table
     * below shows it may be at most 50 characters.
     */
    private static String customData = null;
    private ScanPreviewController preview;
    public static ToneGenerator toneGenerator;
    /**
     * Byte count announced by IMAGE.LOAD; -1 means no image upload is expected.
     */
    int pendingImageLength = -1;
    /**
     * Output queue shared with readRaw: every reply and result is appended here, and readRaw
     * drains it from readPosition under this object's monitor.
     */
    private ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
    private final Object readLock = new Object();
    /**
     * Writers notify on this around each append, and readRaw waits on it with a timeout, so a
     * notify that comes before the bytes land is still caught on the next poll.
     */
    private final Object writeLock = new Object();
    /**
     * Set by startPreview once the preview has been shown and cleared by stopScanning and close;
     * together with scanActive it gates sendResults.
     */
    private boolean previewActive;
    /**
     * True while a trigger is active and a read is expected; the volume-key listener uses it to
     * choose between starting and ending a scan.
     */
    private boolean scanActive;
    private Context context;
    private boolean reservedFlag = false;
    private boolean reservedState = false;
    private boolean sdkRegistered = false;
    /**
     * Incremented before each batch of outputs, so the XML, statistics, image and SVG outputs of
     * one read carry the same id.
     */
    private int resultId = 0;
    /**
     * Counted by sendResults and by onScanResult with a null result; reported as bad_reads.
     */
    private int badReadCount = 0;
    /**
     * Counted by onScanResult for each non-null result; reported as good_reads.
     */
    private int goodReadCount = 0;
    /**
     * Incremented each time setTrigger turns the trigger off; reported as triggers_missed.
     */
    private int triggerMissedCount = 0;
    private static Context appContext;
    private Dialog scanDialog;
    /**
     * Created anew by every constructor and asked first for GET and SET; because it is static, the
     * newest instance's handler serves all instances.
     */
    static DeviceSettings commandHandler;
    /**
     * Static copy of the auto-focus bit: applyModeBits sets it from bit 4, or to false when there
     * are no mode bits.
     */
    static boolean autoFocusEnabled = true;
    boolean autoFocusFlag = true;
    boolean zoomButtonEnabled = true;
    boolean flashButtonEnabled = true;
    boolean hardwareTriggerEnabled = true;
    /**
     * When true, the soft trigger button is shown and scans begin stopped, waiting for setTrigger;
     * when false, a trigger starts scanning at once and the timeout ends it with results.
     */
    boolean manualTrigger = true;
    boolean highResolution = false;
    boolean lastModeFlag = false;
    /**
     * True until setContainer receives a view; while it is true, startPreview builds a fullscreen
     * dialog to host the preview.
     */
    boolean hasNoContainer;

    /**
     * Bound to the looper of the thread that builds the connector; it runs scanTimeoutTask.
     */
    final Handler handler = new Handler();
    /**
     * Fires after scanTimeoutMs. With a manual trigger it only turns the trigger off, so the
     * preview stays up; otherwise it ends the scan through sendResults, which reports a bad read.
     */
    final Runnable scanTimeoutTask = new Runnable() {
        public void run() {
            if (manualTrigger) {
                setTrigger(false);
                if (triggerButton != null)
                    triggerButton.setSelected(false);
            } else {
                sendResults();
            }
        }

    };
    /**
     * Packed options read by applyModeBits; 0 selects the built-in defaults.
     */
    int modeBits = 0;
    RelativeLayout triggerLayout = null;
    private ImageButton triggerButton;
    /**
     * Keeps attachKeyListener from attaching twice; it is set only once the content view has been
     * found.
     */
    boolean keyListenerAttached = false;
    View.OnKeyListener keyListener;
    ViewGroup rootView = null;
    long constructionTimeMs = System.currentTimeMillis();


    /**
     * The context must be an Activity for open and the scan paths, and it is also kept in the
     * static appContext. mode is stored in the static connectorMode, so it affects every instance.
     */
    public CameraConnector(Context context, int mode, int modeBits) {
        super();


        // Registers the scanner SDK with an empty key at construction; registerLicense repeats the
        // registration with the manifest key during open.
        if (!sdkRegistered) {
            BarcodeScanner.MWBregisterSDK("", context.getApplicationContext());
            sdkRegistered = true;
        }


        this.context = context;
        b_2.a(this.context);

        if (c_2.a == c_2.b_2.OM_LEGACY) {
            //LEGACY settings
            c_2.m = -1;
            c_2.g = 1.0f;
            c_2.f = 1.0f;
            c_2.j = 1.0f;
        } else {
            c_2.m = Color.rgb(0xFD, 0xEC, 0x50);
            c_2.d = false;
            c_2.e = false;
            c_2.f = 3;
            c_2.k = 0;
        }

        this.modeBits = modeBits;
        this.connectorMode = mode;

        b_2.d = connectorMode == 3 ? true : false;

        commandHandler = new DeviceSettings();
        hasNoContainer = true;

        appContext = this.context;
    }

    /**
     * Reads the key from the manifest meta-data MX_MOBILE_LICENSE the first time and stores the
     * session version in the default shared preferences under cmbVer. It then registers the key
     * and logs the status as text. A missing key or a lookup failure only logs an error, and open
     * carries on either way.
     */
    private void registerLicense() {
        boolean licenseDefined = true;
        if (licenseKey == null) {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (ai.metaData != null && ai.metaData.containsKey("MX_MOBILE_LICENSE")) {
                    licenseKey = ai.metaData.getString("MX_MOBILE_LICENSE");

                } else {
                    licenseDefined = false;
                }
            } catch (Exception e) {
                licenseDefined = false;
                Log.e("REG_ERROR", "MX-Mobile - There is no meta-data element named MX_MOBILE_LICENSE for your license key in your AndroidManifest.xml file");
                e.printStackTrace();
            }

        }

        if (licenseDefined) {

            SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            prefs2.edit().putString("cmbVer", DataManSession.getVersion()).apply();


            int status;
            // With custom data the custom registration call is used; the -100 status below means
            // the key registered but the data exceeded 50 characters.
            if (customData == null) {
                status = BarcodeScanner.MWBregisterSDK(licenseKey, context.getApplicationContext());
            } else {
                status = BarcodeScanner.MWBregisterSDKCustom(licenseKey, customData, context.getApplicationContext());
            }


            // Codes not in the table, including any positive value, are logged as Unknown Error.
            String statusString = "";
            switch (status) {
                case 0:
                    statusString = "OK";
                    break;
                case -1:
                    statusString = "Invalid Key";
                    break;
                case -2:
                    statusString = "Invalid Checksum";
                    break;
                case -3:
                    statusString = "Invalid Application";
                    break;
                case -4:
                    statusString = "Invalid SDK Version";
                    break;
                case -5:
                    statusString = "Invalid Key Version";
                    break;
                case -6:
                    statusString = "Invalid Platform";
                    break;
                case -7:
                    statusString = "Key Expired";
                    break;
                case -100:
                    statusString = "OK, Warning: Custom data max size exceeded (MAX: 50 characters).";
                    break;
                default:
                    statusString = "Unknown Error";
                    break;
            }

            Log.i("REG_INFO", "MX-Mobile - SDK registration status: " + statusString);
        } else {
            Log.e("REG_ERROR", "MX-Mobile - Please add your license key in your AndroidManifest.xml file under MX_MOBILE_LICENSE");
        }
    }


    /**
     * Passing null makes startPreview host the preview in its own fullscreen dialog. A non-null
     * view goes to an existing preview at once, and to a new one when open creates it.
     */
    public void setContainer(ViewGroup container) {
        this.container = container;
        if (this.container != null) {
            hasNoContainer = false;
            if (preview != null) {
                preview.setContainer(this.container);
            }
        } else {
            hasNoContainer = true;
        }
    }

    private ViewGroup container = null;

    @Override
    protected int open(int mode) throws ConnectorException {
        long start = System.currentTimeMillis();


        if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                throw new ConnectorException("You need to allow access to the Camera");
            }
        } else {
            if (android.support.v4.content.PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                throw new ConnectorException("You need to allow access to the Camera");
            }
        }

        // Drops unread output from a previous session and restarts reading at the front, undoing
        // the -1 that close leaves in readPosition.
        synchronized (outputBuffer) {
            readPosition = 0;
            outputBuffer.reset();
        }


        // The preview is built once and reused until close sets it to null; this connector is
        // registered as its resultListener.
        if (preview == null) {
            preview = new ScanPreviewController(context, container, commandHandler);
            preview.resultListener = CameraConnector.this;

        }
        registerLicense();


        // Must run before the trigger, key and button setup below, which read the flags it sets.
        applyModeBits();


        if (this.manualTrigger) {
            if (triggerLayout == null) {

                // The layout and id are looked up by name in the application's package, so the
                // host app must define btn_soft_trigger and btnTrigger; getIdentifier returns 0
                // when either is missing.
                triggerLayout = (RelativeLayout) ((Activity) context).getLayoutInflater().inflate(context.getResources().getIdentifier("btn_soft_trigger", "layout", ((Activity) context).getApplication().getPackageName()), null);


                triggerButton = (ImageButton) triggerLayout.findViewById(context.getResources().getIdentifier("btnTrigger", "id", ((Activity) context).getApplication().getPackageName()));
                // Each tap flips the trigger, using the button's selected state as the current
                // state.
                triggerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setTrigger(!triggerButton.isSelected());
                    }
                });
            }

            if (preview != null)
                preview.setOverlayView(triggerLayout);
        }


        if (this.hardwareTriggerEnabled) {
            attachKeyListener();
        }

        // Copied into static preview settings, so they apply to the preview that is shown next.
        ScanPreviewController.showFlashButton = this.flashButtonEnabled;
        ScanPreviewController.showZoomButton = this.zoomButtonEnabled;

        synchronized (outputBuffer) {
            outputBuffer.reset();
        }

        return 0;
    }


    /**
     * Decodes modeBits into the button, trigger, focus and resolution flags, then copies
     * highResolution into the preview's static setting.
     */
    private void applyModeBits() {

        if (modeBits != 0) {
            String bBits = Integer.toBinaryString(modeBits);
            // Prefixing eight zeros guarantees at least eight characters, so charAt(7) is valid
            // even for small values; after the reverse, index n holds bit n. For modeBits 12
            // (binary 1100) the reversed string begins 0011: zoom and flash stay enabled, hardware
            // and manual trigger are on, and auto focus is off.
            bBits = "00000000" + bBits;
            // reversed so that bit n is at index n
            bBits = (new StringBuilder(bBits)).reverse().toString();

            // Bits 0 and 1 disable the zoom and flash buttons when set; bits 2, 3, 4, 6 and 7
            // enable their options; bit 5 is not read.
            this.zoomButtonEnabled = (bBits.charAt(0) == '0');
            this.flashButtonEnabled = (bBits.charAt(1) == '0');
            this.hardwareTriggerEnabled = (bBits.charAt(2) == '1');
            this.manualTrigger = (bBits.charAt(3) == '1');
            this.autoFocusFlag = (bBits.charAt(4) == '1');
            autoFocusEnabled = this.autoFocusFlag;
            this.highResolution = (bBits.charAt(6) == '1');
            this.lastModeFlag = (bBits.charAt(7) == '1');
        } else {
            // With no bits, auto focus stays on for this instance while its static copy is false,
            // and both triggers and autoStopFlag are off.
            this.autoFocusFlag = true;
            autoFocusEnabled = false;
            this.zoomButtonEnabled = true;
            this.flashButtonEnabled = true;
            this.hardwareTriggerEnabled = false;
            this.manualTrigger = false;
            autoStopFlag = false;
            this.highResolution = false;
            this.lastModeFlag = false;
        }

        ScanPreviewController.highResolution = this.highResolution;

        // Mode 1 hides the flash button whatever bit 1 says.
        if (this.connectorMode == 1) {
            this.flashButtonEnabled = false;
        }


    }


    @Override
    protected void close() {


        synchronized (outputBuffer) {
            readPosition = 0;
            outputBuffer.reset();
        }
        synchronized (writeLock) {
            writeLock.notify();
        }

        // The teardown is posted to the UI thread, so when close is called from another thread,
        // preview may still be non-null for a moment after close returns.
        if (preview != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    ScanPreviewController.initialState = ScanPreviewController.ScanState.STOPPED;
                    preview.stopScanning();
                    preview.release();
                    b_2.b().e();
                    preview = null;
                }
            });

        }

        if (hardwareTriggerEnabled) {
            detachKeyListener();
        }

        // Switches the flash off through a post to the UI thread, so the change happens after this
        // call returns.
        setPreviewActive(false);

        try {
            handler.removeCallbacks(scanTimeoutTask);
        } catch (Exception ignored) {
        }


        try {
            if (triggerButton != null)
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        triggerButton.setSelected(false);
                    }
                });
        } catch (Exception ignored) {
        }

        scanActive = false;
        previewActive = false;

        synchronized (outputBuffer) {
            readPosition = -1;
        }
        synchronized (writeLock) {
            writeLock.notify();
        }
    }


    /**
     * Decides whether the flash is switched on once a preview shows: mode 2 never, mode 1 always,
     * and other modes follow autoStopFlag.
     */
    private Boolean getAutoStop() {
        if (connectorMode == 2)
            return false;
        if (connectorMode == 1)
            return true;

        return autoStopFlag;
    }

    /**
     * With activatePreview true, the preview is shown without starting a read (LIVEIMG.MODE uses
     * this); with false, a read starts at once unless manual triggering is on. If the preview is
     * already showing, only the trigger is turned on.
     */
    private void startPreview(boolean activatePreview) {

        // Auto mode: the preview opens already scanning, and the timeout is armed here.
        if (!manualTrigger && !activatePreview) {
            ScanPreviewController.initialState = ScanPreviewController.ScanState.PREVIEW;
            scanActive = true;
            if (scanTimeoutMs > 0) {
                handler.postDelayed(scanTimeoutTask, scanTimeoutMs);
            }
        } else {
            ScanPreviewController.initialState = ScanPreviewController.ScanState.STOPPED;
        }

        if (!previewActive) {

            // Without a host view, a fullscreen dialog holds a new RelativeLayout; its show and
            // dismiss listeners do the setup that the else branch does directly.
            if (hasNoContainer) {
                container = new RelativeLayout(context);
                container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                scanDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(scanDialog.getWindow().getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

                scanDialog.addContentView(container, container.getLayoutParams());
                // Closing the dialog, by the user or by stopScanning, reports any scan still
                // running through sendResults and drops the container and dialog, so the next
                // startPreview builds them again.
                scanDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {

                        // Unhooks the volume-key listener that onShow put on the container, which
                        // is about to be discarded.
                        if (rootView != null) {
                            container.setOnKeyListener(null);
                            container.setFocusableInTouchMode(false);
                        }

                        sendResults();
                        container = null;
                        scanDialog = null;
                    }
                });
                scanDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                        if (preview != null) {
                            preview.setContainer(container);
                            preview.updateView();
                        }

                        // The dialog takes focus from the activity's content view, so the
                        // volume-key listener is also put on the container to keep the trigger
                        // keys working.
                        if (rootView != null) {
                            container.setOnKeyListener(keyListener);

                            container.setFocusableInTouchMode(true);
                            container.requestFocus();

                        }


                        // Auto mode shows the countdown and, 300 ms later, switches the flash as
                        // getAutoStop decides.
                        if (manualTrigger == false) {

                            if (preview != null)
                                preview.showProgress(scanTimeoutMs);

                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (preview != null)
                                                setPreviewActive(getAutoStop());
                                        }
                                    }, 300);
                                }
                            });
                        }


                        // The preview's aux button ends the scan and reports a bad read if one is
                        // running.
                        if (preview.auxButton != null) {
                            preview.auxButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    sendResults();
                                }
                            });
                        }

                    }
                });
                scanDialog.getWindow().setAttributes(layoutParams);

                scanDialog.show();
            } else {

                // With a caller-supplied container, the preview is refreshed in place and the same
                // auto-mode steps run without waiting for a dialog.
                if (preview != null)
                    preview.updateView();

                if (manualTrigger == false) {

                    if (preview != null)
                        preview.showProgress(scanTimeoutMs);

                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (preview != null)
                                        setPreviewActive(getAutoStop());
                                }
                            }, 300);
                        }
                    });
                }
            }
        } else {
            // When the preview is already showing, a new trigger only restarts the read.
            setTrigger(true);
        }
        previewActive = true;
    }

    /**
     * Switches the preview's flash on or off: active is passed to setFlashOn on the UI thread
     * after a 1 ms post, so callers on any thread can use it.
     */
    private void setPreviewActive(final boolean active) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (preview != null)
                            preview.setFlashOn(active);
                    }
                }, 1);
            }
        });

    }

    /**
     * Turning the trigger on arms the timeout afresh and shows the countdown; turning it off stops
     * the countdown and counts a missed trigger, whether or not a read had happened. Flash is
     * requested only when both active and autoStopFlag are true, and the preview is switched last,
     * after the button state.
     */
    private void setTrigger(boolean active) {
        setPreviewActive(active && autoStopFlag);
        try {
            // Removing first leaves at most one timeout pending after each call.
            handler.removeCallbacks(scanTimeoutTask);
        } catch (Exception ignored) {
        }
        if (active) {
            scanActive = true;
            if (scanTimeoutMs > 0) {
                handler.postDelayed(scanTimeoutTask, scanTimeoutMs);
            }

            if (preview != null)
                preview.showProgress(scanTimeoutMs);

        } else {
            scanActive = false;
            ++triggerMissedCount;
            if (preview != null)
                preview.showProgress(0);
        }

        if (triggerButton != null)
            triggerButton.setSelected(active);

        if (preview != null)
            preview.switchPreview(active);
    }

    /**
     * Ends any scan without reporting: flash off, timeout removed, button cleared, preview stopped
     * and dialog dismissed, then both activity flags cleared. A later sendResults therefore does
     * nothing until the next start.
     */
    private void stopScanning() {
        setPreviewActive(false);
        try {
            handler.removeCallbacks(scanTimeoutTask);
        } catch (Exception ignored) {
        }


        // Stop soft trigger button
        try {
            if (triggerButton != null)
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        triggerButton.setSelected(false);
                    }
                });
        } catch (Exception ignored) {
        }


        if (preview != null) {
            ScanPreviewController.initialState = ScanPreviewController.ScanState.STOPPED;
            preview.stopScanning();

            if (scanDialog != null) {
                // Dismissing runs the dialog's dismiss listener, which calls sendResults.
                scanDialog.dismiss();
            }

        }
        scanActive = false;
        previewActive = false;
    }

    /**
     * Reports a scan that ended without a read, but only while a preview or scan is active.
     * stopScanning clears both flags before the outputs go out, so repeated calls from the
     * timeout, the dialog dismiss or a key press report at most once. Each report counts a bad
     * read and takes a new result id; no string result is sent.
     */
    private void sendResults() {
        if (previewActive || scanActive) {
            stopScanning();
            ++badReadCount;
            ++resultId;
            if (resultTypeEnabled[1]) {
                sendXmlResult(null);
            }
            if (resultTypeEnabled[2]) {
                sendStatistics();
            }


            if (resultTypeEnabled[3]) {
                sendResultImage(null);
            }


            if (resultTypeEnabled[4]) {
                sendGraphics(null);
            }

        }
    }

    /**
     * For a mirrored preview, 180 degrees are taken off (90 becomes -90, 0 becomes -180); the
     * result is a filtered, rotated bitmap.
     */
    private Bitmap rotateBitmap(Bitmap origBmp, float degrees) {

        if (ScanPreviewController.mirrored) {
            degrees -= 180;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        return Bitmap.createBitmap(origBmp, 0, 0, origBmp.getWidth(), origBmp.getHeight(), matrix, true);
    }

    /**
     * Cuts equal margins from both sides of the frame so its aspect ratio matches the container's
     * measured size; pva compares the two ratios. Example: a 720x1280 frame in a 1080x1080 view
     * gives pva 0.5625, takes the landscape branch with marginH 280, and yields 720x720. The
     * container must be non-null and measured.
     */
    private Bitmap cropToView(Bitmap bitmap) {
        int marginW = 0;
        int marginH = 0;

        float bw = container.getMeasuredWidth();
        float bh = container.getMeasuredHeight();
        float iw = bitmap.getWidth();
        float ih = bitmap.getHeight();
        if (iw <= ih) {
            float pva = (bh / bw) / (ih / iw);
            if (bw >= bh) {// landscape preview view
                marginH = Math.abs((int) ih / 2 - (int) (ih * pva) / 2);
                bitmap = Bitmap.createBitmap(bitmap, 0, marginH, (int) iw, (int) (ih - marginH * 2));
            } else {
                marginW = (int) Math.abs(iw / 2 - iw / pva / 2);
                bitmap = Bitmap.createBitmap(bitmap, marginW, 0, (int) (iw - marginW * 2), (int) ih);
            }
        } else {
            float pva = (bw / bh) / (iw / ih);
            if (bw > bh) {
                marginH = Math.abs((int) ih / 2 - (int) (ih / pva) / 2);
                bitmap = Bitmap.createBitmap(bitmap, 0, marginH, (int) iw, (int) (ih - marginH * 2));
            } else {
                marginW = (int) Math.abs(iw / 2 - (iw * pva) / 2);
                bitmap = Bitmap.createBitmap(bitmap, marginW, 0, (int) (iw - marginW * 2), (int) ih);
            }
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        return bitmap;
    }

    /**
     * Answers LIVEIMG.SEND on the UI thread: it takes the preview's latest frame, orients and
     * crops it as shown on screen, and writes it as a framed reply carrying the request's id.
     * Without a frame, a 1x1 bitmap is sent unscaled, so the request still gets an answer.
     */
    private void sendLiveImage(final int resultId, final int scaleDownValue, final int outputEncoding, final int outputQuality) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                Bitmap bitmap = null;

                if (preview != null) {
                    bitmap = preview.getLastBitmap();
                }


                if (bitmap == null) {
                    bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    sendBitmap(resultId, bitmap, outputEncoding, outputQuality, 0);

                } else {
                    // Rotation 1 needs no turn unless mirrored; 2, 3 and any other value turn the
                    // frame by 270, 180 and 90 degrees before cropping.
                    switch (ScanPreviewController.frameRotation) {
                        case 1:
                            if (ScanPreviewController.mirrored) {
                                bitmap = rotateBitmap(bitmap, 0);
                            }

                            bitmap = cropToView(bitmap);
                            break;
                        case 2:
                            bitmap = rotateBitmap(bitmap, 270);
                            bitmap = cropToView(bitmap);
                            break;
                        case 3:
                            bitmap = rotateBitmap(bitmap, 180);
                            bitmap = cropToView(bitmap);
                            break;
                        default:
                            bitmap = rotateBitmap(bitmap, 90);
                            bitmap = cropToView(bitmap);
                            break;
                    }


                    sendBitmap(resultId, bitmap, outputEncoding, outputQuality, scaleDownValue);
                }
            }
        });
    }

    /**
     * Send bitmap image using writeResponse
     *
     * @param resultId      message id
     * @param bitmap        image
     * @param encoding      0 - bmp, 1 - jpg, 2 - png
     * @param quality       jpeg quality (0-100)
     * @param scaleDownBits downscale factor - 2^bits
     */
    private void sendBitmap(int resultId, Bitmap bitmap, int encoding, int quality, int scaleDownBits) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // Scaling happens before encoding, so 2 bits send a quarter-width, quarter-height image.
        if (scaleDownBits > 0)
            bitmap = scaleBitmap(bitmap, scaleDownBits);


        // handleCommand only lets encodings 0 and 1 through to here; the frame is recycled after
        // encoding, so callers must not reuse it.
        switch (encoding) {
            case 0:
                //bmp
                byte[] bytes = BmpEncoder.encodeBmp(bitmap, true);
                writeResponse(resultId, StatusCode.NO_ERROR, bytes);
                bitmap.recycle();
                break;
            case 1:
                //jpg
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                writeResponse(resultId, StatusCode.NO_ERROR, bos.toByteArray());
                bitmap.recycle();
                break;
            case 2:
                //png
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                writeResponse(resultId, StatusCode.NO_ERROR, bos.toByteArray());
                bitmap.recycle();
                break;
        }
    }


    /**
     * Sends the result picture as an IMAGE result. It uses the decoded frame when a result exists
     * and the latest preview frame otherwise, oriented and cropped like the live image and encoded
     * with the static imageFormat and imageQuality.
     */
    private void sendResultImage(final BarcodeScanner.b_2 result) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                Bitmap bitmap = null;

                if (preview != null) {

                    if (result != null)
                        bitmap = preview.getDecodedBitmap();
                    else
                        bitmap = preview.getLastBitmap();
                }

                if (bitmap == null) {
                    bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    sendImage(bitmap, imageFormat, imageQuality, 0);
                } else {

                    // Same orientation rules as in sendLiveImage.
                    switch (ScanPreviewController.frameRotation) {
                        case 1:
                            if (ScanPreviewController.mirrored) {
                                bitmap = rotateBitmap(bitmap, 0);
                            }

                            bitmap = cropToView(bitmap);
                            break;
                        case 2:
                            bitmap = rotateBitmap(bitmap, 270);
                            bitmap = cropToView(bitmap);
                            break;
                        case 3:
                            bitmap = rotateBitmap(bitmap, 180);
                            bitmap = cropToView(bitmap);
                            break;
                        default:
                            bitmap = rotateBitmap(bitmap, 90);
                            bitmap = cropToView(bitmap);
                            break;
                    }


                    sendImage(bitmap, imageFormat, imageQuality, imageRotation);
                }
            }
        });
    }

    /**
     * Divides each side by 2^scaleDownBits and truncates, without filtering: 1280x720 with 2 bits
     * gives 320x180. A side that truncates to zero makes createScaledBitmap throw.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int scaleDownBits) {
        double multiplier = Math.pow(2, -scaleDownBits);

        int newWidth = (int) (bitmap.getWidth() * multiplier);
        int newHeight = (int) (bitmap.getHeight() * multiplier);

        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
    }


    /**
     * Like sendBitmap, but frames the bytes as a result through writeResult with the IMAGE code
     * and the shared resultId rather than a request id.
     */
    private void sendImage(Bitmap bitmap, int encoding, int quality, int scaleDownBits) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        if (scaleDownBits > 0)
            bitmap = scaleBitmap(bitmap, scaleDownBits);


        switch (encoding) {
            case 0:
                //bmp
                byte[] bytes = BmpEncoder.encodeBmp(bitmap, true);
                writeResult(StatusCode.IMAGE, "", bytes);
                bitmap.recycle();
                break;
            case 1:
                //jpg
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                writeResult(StatusCode.IMAGE, "", bos.toByteArray());
                bitmap.recycle();
                break;
            case 2:
                //png
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                writeResult(StatusCode.IMAGE, "", bos.toByteArray());
                bitmap.recycle();
                break;
        }
    }

    /**
     * Handles a finished decode, with null meaning no read. Outside triggerMode 5 it stops
     * scanning through a 1 ms post on a Handler bound to the calling thread's looper, so the
     * caller must have one. It then counts the read, takes a new id and emits the enabled outputs
     * in a fixed order: XML, statistics, string, image, graphics.
     */
    public void onScanResult(final BarcodeScanner.b_2 result) {

        if (triggerMode != 5) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopScanning();
                }
            }, 1);
        } else {
            // Continuous mode: the timeout restarts from each read, so scanning ends only after
            // scanTimeoutMs without one.
            try {
                handler.removeCallbacks(scanTimeoutTask);
            } catch (Exception ignored) {
            }
            if (scanTimeoutMs > 0) {
                handler.postDelayed(scanTimeoutTask, scanTimeoutMs);
            }
            if (preview != null)
                preview.showProgress(scanTimeoutMs);
        }


        if (result != null) {
            ++goodReadCount;
        } else {
            ++badReadCount;
        }
        ++resultId;
        if (resultTypeEnabled[1]) {
            sendXmlResult(result);
        }


        if (resultTypeEnabled[2]) {
            sendStatistics();
        }

        // The string result is sent only for a real read, never for a null one.
        if (result != null && resultTypeEnabled[0]) {
            writeResult(StatusCode.READ_STRING, result.a, null);
        }


        if (resultTypeEnabled[3]) {
            sendResultImage(result);
        }

        if (resultTypeEnabled[4]) {
            sendGraphics(result);
        }
    }

    /**
     * Builds the result XML by concatenation: status, base64 of result.c, the symbology name (only
     * for a read), a decode_time that is always 0 and the shared statistics block. All of it sits
     * under a result element whose id and image_id are both the current resultId. Encoding
     * failures are only printed.
     */
    private void sendXmlResult(BarcodeScanner.b_2 result) {
        String responseString = "";

        // appendTag wraps its tag in angle brackets, so this yields the XML declaration followed
        // by CRLF.
        responseString = appendTag(responseString, "?xml version=\"1.0\"?", "\r\n");
        responseString = appendTag(responseString, "result id=\"" + resultId + "\" image_id=\"" + resultId + "\" version=\"1\"", "\r\n");
        responseString = appendTag(responseString, "general", "\r\n");
        responseString = appendTag(responseString, "status", result == null ? "BAD READ" : "GOOD READ");
        responseString = closeTag(responseString, "status");

        //full_string
        responseString = appendTag(responseString, "full_string encoding=\"base64\"", result == null ? "" : Base64.encodeToString(result.c, Base64.DEFAULT));
        responseString = closeTag(responseString, "full_string");

        if (result != null) {
            responseString = appendTag(responseString, "symbology", symbologyName(result.f));
            responseString = closeTag(responseString, "symbology");
        }

        //decode_time
        responseString = appendTag(responseString, "decode_time", "0");
        responseString = closeTag(responseString, "decode_time");

        responseString = closeTag(responseString, "general");

        //stats
        responseString = buildStatistics(responseString);

        responseString = closeTag(responseString, "result");

        try {
            writeResult(StatusCode.XML_RESULT, responseString, responseString.getBytes(charsetName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an SVG overlay that matches the cropped result image: a blue ROI rectangle over the
     * whole image and, for a read, the outline from result.l, its text and a symbology label.
     * Without result.l, or without a read, the image size falls back to the container's measured
     * size and the corners stay at 0,0.
     */
    private void sendGraphics(BarcodeScanner.b_2 result) {
        int imw = 0;
        int imh = 0;

        Point BL = new Point(0, 0);
        Point BR = new Point(0, 0);
        Point TR = new Point(0, 0);
        Point TL = new Point(0, 0);

        // The low 24 bits of c_2.o, written as six hex digits.
        String colorFill = "#" + String.format("%06X", (0xFFFFFF & c_2.o));
        if (result != null && result.l != null) {


            int imrw = 0;
            int imrh = 0;


            float bw = container.getMeasuredWidth();
            float bh = container.getMeasuredHeight();


            // Rotations 1 and 3 swap result.h and result.i, so imrw and imrh give the frame size
            // after turning; an unknown rotation leaves both at 0.
            switch (ScanPreviewController.frameRotation) {
                case 0:
                    imrw = result.i;
                    imrh = result.h;
                    break;
                case 1:
                    imrw = result.h;
                    imrh = result.i;
                    break;
                case 2:
                    imrw = result.i;
                    imrh = result.h;
                    break;
                case 3:
                    imrw = result.h;
                    imrh = result.i;
                    break;
                default:
                    break;
            }


            float iw = imrw;
            float ih = imrh;


            int w;
            int h;
            // Same crop arithmetic as cropToView, keeping only the resulting width and height so
            // the SVG matches the cropped image.
            if (iw <= ih) {
                float pva = (bh / bw) / (ih / iw);
                if (bw >= bh) {// landscape preview view
                    int cropMargin = Math.abs((int) ih / 2 - (int) (ih * pva) / 2);
                    w = (int) iw;
                    h = (int) ih - cropMargin * 2;
                } else {
                    w = (int) iw - (int) Math.abs(iw / 2 - iw / pva / 2) * 2;
                    h = (int) ih;
                }
            } else {
                float pva = (bw / bh) / (iw / ih);
                if (bw > bh) {
                    int cropMargin = Math.abs((int) ih / 2 - (int) (ih / pva) / 2);
                    w = (int) iw;
                    h = (int) ih - cropMargin * 2;
                } else {
                    w = (int) iw - (int) Math.abs(iw / 2 - (iw * pva) / 2) * 2;
                    h = (int) ih;
                }
            }

            imw = w;
            imh = h;

            float marginW;
            float marginH;
            // Each case moves the four corners into the oriented frame, relabels which corner is
            // which, then subtracts the crop margin on the axis that was cut. Rotation 1 only
            // shifts; 2 and the default swap x and y and flip one axis; 3 flips both axes.
            switch (ScanPreviewController.frameRotation) {
                case 1:
                    // result.h and w differ only when the width was cropped, and the margin is
                    // half the difference: with result.h 1280 and w 720 it is 280. Otherwise the
                    // height was cropped.
                    if (result.h - w != 0) {
                        marginW = Math.abs(result.h / 2 - w / 2);
                        marginH = 0;
                    } else {
                        marginH = Math.abs(result.i / 2 - h / 2);
                        marginW = 0;
                    }

                    BL = new Point((int) (result.l.a.x - marginW), (int) (result.l.a.y - marginH));
                    BR = new Point((int) (result.l.b.x - marginW), (int) (result.l.b.y - marginH));
                    TR = new Point((int) (result.l.c.x - marginW), (int) (result.l.c.y - marginH));
                    TL = new Point((int) (result.l.d.x - marginW), (int) (result.l.d.y - marginH));

                    break;
                case 2:
                    if (result.h - h != 0) {
                        marginH = Math.abs(result.h / 2 - h / 2);
                        marginW = 0;
                    } else {
                        marginW = Math.abs(result.i / 2 - w / 2);
                        marginH = 0;
                    }

                    BL = new Point((int) (result.l.b.y - marginW), (int) (result.h - result.l.b.x - marginH));
                    BR = new Point((int) (result.l.c.y - marginW), (int) (result.h - result.l.c.x - marginH));
                    TR = new Point((int) (result.l.d.y - marginW), (int) (result.h - result.l.d.x - marginH));
                    TL = new Point((int) (result.l.a.y - marginW), (int) (result.h - result.l.a.x - marginH));
                    break;
                case 3:
                    if (result.h - w != 0) {
                        marginW = Math.abs(result.h / 2 - w / 2);
                        marginH = 0;
                    } else {
                        marginH = Math.abs(result.i / 2 - h / 2);
                        marginW = 0;
                    }

                    BL = new Point((int) (result.h - result.l.b.x - marginW), (int) (result.i - result.l.b.y - marginH));
                    BR = new Point((int) (result.h - result.l.c.x - marginW), (int) (result.i - result.l.c.y - marginH));
                    TR = new Point((int) (result.h - result.l.d.x - marginW), (int) (result.i - result.l.d.y - marginH));
                    TL = new Point((int) (result.h - result.l.a.x - marginW), (int) (result.i - result.l.a.y - marginH));
                    break;
                default:
                    if (result.h - h != 0) {
                        marginH = Math.abs(result.h / 2 - h / 2);
                        marginW = 0;
                    } else {
                        marginW = Math.abs(result.i / 2 - w / 2);
                        marginH = 0;
                    }

                    BL = new Point((int) (result.i - result.l.d.y - marginW), (int) (result.l.d.x - marginH));
                    BR = new Point((int) (result.i - result.l.a.y - marginW), (int) (result.l.a.x - marginH));
                    TR = new Point((int) (result.i - result.l.b.y - marginW), (int) (result.l.b.x - marginH));
                    TL = new Point((int) (result.i - result.l.c.y - marginW), (int) (result.l.c.x - marginH));

                    break;
            }

        }


        // Zero means no outline size was computed, so the container size is used.
        if (imw == 0 || imh == 0) {
            imw = container.getMeasuredWidth();
            imh = container.getMeasuredHeight();
        }

        String responseString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";
        responseString = responseString + "<svg id=\"" + resultId + "\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\"" + imw + "px\" height=\"" + imh + "px\" viewBox=\"0 0 " + imw + " " + imh + "\" fill=\"none\">\n";

        responseString = responseString + "<title>snapshot.img</title>\n";
        responseString = responseString + "<image x=\"0\" y=\"0\" width=" + "\"" + imw + "\"" + " height=" + "\"" + imh + "\"" + " xlink:href=\"snapshot.img\"/>\r\n";

        responseString = responseString + "<g xml:space=\"preserve\" stroke=\"#0000FF\" id=\"" + resultId + "\">\n";
        responseString = responseString + "<polygon class=\"ROI\" fill=\"none\" points=\"" + "0,0 " + imw + ",0 " + imw + "," + imh + " 0," + imh + " \" />\r\n";
        responseString = responseString + "</g>\r\n";
        if (result != null) {

            // The label goes 60 px below the lowest corner, aligned to the leftmost one. If its
            // baseline plus 30 would pass the image bottom, it moves above the highest corner
            // instead. Example: with imh 720 and lowest y 680, 740 is too low; with highest y 400
            // the label goes to 370, with text lines at 340 and 370.
            Point defaultOffset = new Point(0, 60);
            Point defaultOffsetS = new Point(0, 30);

            int minX = BL.x;
            int minXY = BL.y;

            int maxYY = BL.y;

            minX = BR.x < minX ? BR.x : minX;
            minX = TL.x < minX ? TL.x : minX;
            minX = TR.x < minX ? TR.x : minX;
            maxYY = BR.y > maxYY ? BR.y : maxYY;
            maxYY = TL.y > maxYY ? TL.y : maxYY;
            maxYY = TR.y > maxYY ? TR.y : maxYY;

            Point point = new Point(minX, maxYY + defaultOffset.y);

            if (point.y + defaultOffsetS.y > imh) {//outside bounds - put above

                minXY = BR.y < minXY ? BR.y : minXY;
                minXY = TL.y < minXY ? TL.y : minXY;
                minXY = TR.y < minXY ? TR.y : minXY;
                // Placement above: 30 above the top when the top lies below y 60, level with the
                // top when it is between 31 and 60, and 30 below it when it is 30 or less, keeping
                // the text on the image.
                point = new Point(TL.x < BL.x ? TL.x : BL.x, minXY - (minXY > defaultOffset.y ? defaultOffsetS.y : (minXY <= defaultOffsetS.y ? -defaultOffsetS.y : 0)));
            }


            // Line breaks become spaces so the label stays on one SVG text line.
            String decodedText = result.a.replaceAll("\n", " ").replaceAll("\r", " ");

            int font = 24;

            // Longer text gets a smaller font: over 10 characters 22, over 20 characters 20, and
            // over 30 the text is cut to 29 characters plus an ellipsis at size 18, so a
            // 35-character code shows 32 characters.
            if (decodedText.length() > 10) {
                font = 22;
            }
            if (decodedText.length() > 20) {
                font = 20;
            }

            if (decodedText.length() > 30) {
                decodedText = decodedText.substring(0, 29) + "...";
                font = 18;
            }

            String ppmString = "";

            // A PPM figure is added only when result.m exceeds 0.01 and the code is not 19, 28 or
            // 29 (DotCode, QR and MaxiCode in symbologyName). Data Matrix, QR (13) and Aztec show
            // the mean of result.o and result.p, the others result.o alone; the decimal separator
            // follows the device locale.
            if (result.m > 0.01 && result.f != 19 && result.f != 28 && result.f != 29) {

                boolean calculateAverage = result.f == 13 || result.f == 28 || result.f == 14 || result.f == 1 ||
                        result.f == 19 || result.f == 29;

                float ppmToShow;


                if (calculateAverage) {
                    ppmToShow = (result.o + result.p) / 2.0F; // average for X and Y
                } else {
                    ppmToShow = result.o;
                }

                ppmString = String.format(Locale.getDefault(), ", %.2f PPM", ppmToShow);
            }

            responseString = appendTag(responseString, "g xml:space=\"preserve\" stroke=\"" + colorFill + "\" id=\"" + resultId + "\"", "\r\n");
            responseString = responseString + String.format(Locale.getDefault(), "<polygon class=\"result\" fill=\"none\" points=\"%d,%d %d,%d %d,%d %d,%d \" stroke-width=\"4\" />\r\n", BL.x, BL.y, BR.x, BR.y, TR.x, TR.y, TL.x, TL.y);


            // The decoded text goes through writeLine for XML escaping; the symbology line needs
            // none, since it holds only symbologyName's fixed names and the number format.
            responseString = responseString + "<text x=\"" + point.x + "\" y=\"" + (point.y - defaultOffsetS.y) + "\" font-family=\"monospace\" font-size=\"" + font + "\"  >" + writeLine(decodedText) + "</text>\r\n";
            responseString = responseString + "<text x=\"" + point.x + "\" y=\"" + (point.y) + "\" font-family=\"monospace\" font-size=\"" + font + "\"  >" + symbologyName(result.f) + ppmString + "</text>\r\n";

            responseString = closeTag(responseString, "g");
        }
        responseString = closeTag(responseString, "svg");

        try {
            writeResult(StatusCode.IMAGE_GRAPHICS, responseString, responseString.getBytes(charsetName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Escapes the five XML special characters; & must be replaced first, or the & of the entities
     * added after it would be escaped again.
     */
    private String writeLine(String line) {
        return line.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("'", "&#39;").replaceAll(">", "&gt;").replaceAll("<", "&lt;");
    }


    /**
     * Sends the counters alone as an XML_STATISTICS result, wrapped in a status element with
     * version 2.
     */
    private void sendStatistics() {
        String responseString = "";
        responseString = appendTag(responseString, "?xml version=\"1.0\"?", "\r\n");
        responseString = appendTag(responseString, "status version = \"2\"", "\r\n");
        responseString = buildStatistics(responseString);
        responseString = closeTag(responseString, "status");

        try {
            writeResult(StatusCode.XML_STATISTICS, responseString, responseString.getBytes(charsetName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the statistics block shared by the XML result and statistics messages; only the
     * good, bad and missed-trigger counts change, and the other fields are fixed at 0.
     */
    private String buildStatistics(String responseString) {
        responseString = appendTag(responseString, "statistics", "\r\n");
        responseString = appendTag(responseString, "read_stats", "\r\n");
        responseString = appendTag(responseString, "good_reads", String.valueOf(goodReadCount));
        responseString = closeTag(responseString, "good_reads");
        responseString = appendTag(responseString, "bad_reads", String.valueOf(badReadCount));
        responseString = closeTag(responseString, "bad_reads");
        responseString = responseString + "<passed_validations>0</passed_validations>\r\n";
        responseString = responseString + "<failed_validations>0</failed_validations>\r\n";
        responseString = responseString + "<triggers_missed>" + triggerMissedCount + "</triggers_missed>\r\n";
        responseString = responseString + "<trigger_overruns>0</trigger_overruns>\r\n";
        responseString = responseString + "<buffer_overflows>0</buffer_overflows>\r\n";
        responseString = responseString + "<item_count>0</item_count>\r\n";
        responseString = closeTag(responseString, "read_stats");
        responseString = closeTag(responseString, "statistics");
        return responseString;
    }

    /**
     * No escaping is done, so tag and data must already be valid XML text.
     */
    private String appendTag(String xml, String tag, String data) {
        return xml + "<" + tag + ">" + data;
    }

    /**
     * Ends with a bare LF, unlike the CRLF used after the opening tags.
     */
    private String closeTag(String xml, String tag) {
        return xml + "</" + tag + ">\n";
    }

    /**
     * Frames a command reply as ||0, then :id when the request id was parsed (0 or more), then the
     * status code in brackets, the data and CRLF. With an id of -1 the colon and id are dropped.
     */
    private byte[] buildResponse(int resultId, StatusCode statusCode, String data) {
        String responseString = data + "\r\n";
        return ("||0" + (resultId >= 0 ? ":" + resultId : "") + "[" + statusCode.getCode() + "]" + responseString).getBytes();
    }


    /**
     * Frames binary replies such as live images: a header ||0:id[code]length plus CRLF, followed
     * by the raw bytes, so a 5000-byte JPEG for request 3 announces length 5000. Both writes
     * happen while outputBuffer's monitor is held, so readRaw, which takes the same monitor, never
     * sees the header without its payload.
     */
    private void writeResponse(int resultId, StatusCode statusCode, byte[] data) {
        int code = statusCode.getCode();
        int dataLength = data.length;

        String responseString = "||0:" + resultId + "[" + code + "]" + String.valueOf(dataLength) + "\r\n";

        synchronized (outputBuffer) {
        if (responseString != null) {
            byte[] bytes = responseString.getBytes(Charset.forName(charsetName));
            synchronized (writeLock) {
                writeLock.notify();
            }

            synchronized (outputBuffer) {
                try {
                    outputBuffer.write(bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        synchronized (writeLock) {
            writeLock.notify();
        }

        synchronized (outputBuffer) {
            try {
                outputBuffer.write(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        }
    }


    /**
     * Frames a scan result for the output. With dataResult, the header announces its byte length
     * and the bytes follow; without it, the string plus CRLF is the payload. outputFormat picks
     * the header: 0 none, 2 with a length field, other values id and code only.
     */
    private void writeResult(StatusCode statusCode, String stringResult, byte[] dataResult) {
        Log.i(TAG, "RESULT TYPE: " + statusCode + " ID: " + resultId);
        stringResult += "\r\n";

        String responseString = "";
        if (dataResult != null) {

            int code = statusCode.getCode();
            int dataLength = dataResult.length;

            // With stringsEnabled 0 the id is left out; format 2 then keeps a bare :: so the
            // header keeps the same fields.
            String strId = stringsEnabled > 0 ? "::" + String.valueOf(resultId) : "";

            switch (outputFormat) {
                case 0: // no header
                    responseString = null;
                    break;
                case 2: // id, size of the length line and code
                    strId = stringsEnabled > 0 ? "::" + String.valueOf(resultId) : "::";
                    // Format 2 also reports the byte length of the length line itself, CRLF
                    // included: for 1234 data bytes that is 6, giving ||::5:6[code]1234 and CRLF
                    // for result 5.
                    int lenChars = (String.valueOf(dataLength) + "\r\n").getBytes().length; // num of bytes of the LENGTH line
                    responseString = "||" + strId + ":" + String.valueOf(lenChars) + "[" + String.valueOf(code) + "]" + String.valueOf(dataLength) + "\r\n";
                    break;
                default: // id and code
                    responseString = "||" + strId + "[" + String.valueOf(code) + "]" + String.valueOf(dataLength) + "\r\n";
                    break;
            }


            // Header and payload are appended under outputBuffer's monitor, so a reader receives
            // them together.
            synchronized (outputBuffer) {
            if (responseString != null) {
                byte[] bytes = responseString.getBytes(Charset.forName(charsetName));
                synchronized (writeLock) {
                    writeLock.notify();
                }

                synchronized (writeLock) {
                    writeLock.notify();
                }

                try {
                    outputBuffer.write(bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            synchronized (writeLock) {
                writeLock.notify();
            }

            synchronized (writeLock) {
                writeLock.notify();
            }

            try {
                outputBuffer.write(dataResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
            }


        } else {
            // String results: when the read string is disabled the payload is emptied, but the
            // header is still sent.
            responseString = stringResult;

            if (!resultTypeEnabled[0])
                responseString = "";

            String strId = stringsEnabled > 0 ? "::" + String.valueOf(resultId) : "";
            int code = statusCode.getCode();
            // In format 2 this length counts the CRLF added above: ABC gives 5, and the message
            // for result 5 becomes ||::5:5[code]ABC.
            int stringLen = responseString.getBytes().length;

            switch (outputFormat) {
                case 0: // no header
                    break;
                case 2: // id, length and code
                    strId = stringsEnabled > 0 ? "::" + String.valueOf(resultId) : "::";
                    responseString = "||" + strId + ":" + String.valueOf(stringLen) + "[" + String.valueOf(code) + "]" + responseString;
                    break;
                default: // id and code
                    responseString = "||" + strId + "[" + String.valueOf(code) + "]" + responseString;
                    break;
            }


            byte[] bytes = responseString.getBytes(Charset.forName(charsetName));
            synchronized (writeLock) {
                writeLock.notify();
            }
            try {
                outputBuffer.write(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * On the UI thread, hooks the volume keys on the activity's content view as a hardware
     * trigger: a press starts a scan when none is running and otherwise ends it through
     * sendResults. Those keys are consumed, so the volume does not change, and other keys pass
     * through. If no content view is found nothing is attached, and a later call tries again.
     */
    private void attachKeyListener() {
        if (!keyListenerAttached) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    keyListener = new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)) {
                                if (!scanActive) {
                                    startPreview(false);
                                } else {
                                    sendResults();
                                }
                                return true;
                            }
                            return false;
                        }
                    };

                    try {
                        rootView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
                    } catch (Exception e) {
                        // Fallback lookup through the window's decor view.
                        rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
                    }

                    if (rootView != null) {
                        rootView.setOnKeyListener(keyListener);
                        // The view must be focusable and hold focus to receive key events.
                        rootView.setFocusableInTouchMode(true);
                        rootView.requestFocus();

                        keyListenerAttached = true;
                    }
                }
            });
        }
    }

    /**
     * Undoes attachKeyListener on the calling thread; does nothing when no listener was attached.
     */
    private void detachKeyListener() {
        if (keyListenerAttached) {
            rootView.setOnKeyListener(null);
            keyListener = null;
            rootView.setFocusableInTouchMode(false);
            keyListenerAttached = false;
        }
    }


    /**
     * Hands an uploaded image, announced earlier by IMAGE.LOAD, to the preview's decoder.
     */
    private void forwardFrame(byte[] bytes) {
        if (preview != null)
            preview.decodeFrame(bytes, bytes.length);
    }


    long startTimeMs = System.currentTimeMillis();


    /**
     * Parses one CRLF-terminated request and appends its reply to the output. A request has the
     * form ||0:ID;1...>COMMAND params, or starts with ||: instead. The whole request is
     * upper-cased, so parameters are matched in capitals. Example: ||0:12;1>GET DEVICE.TYPE parses
     * to id 12, command GET and param1 DEVICE.TYPE. GET and SET go to commandHandler first; only
     * its 501 answer lets this connector handle the setting itself.
     */
    private void handleCommand(String request) {
        // A one-byte placeholder: a parsed request whose branch builds no reply is caught by the
        // length check below and answered with INVALID_COMMAND.
        byte[] response = new byte[1];


        String requestStringUC = request.toUpperCase();

        if (requestStringUC.startsWith("||0:") || requestStringUC.startsWith("||:")) {

            String command = "";
            String category = "";
            String param1 = "";
            String param2 = "";
            String param3 = "";
            String param4 = "";
            String data = "";

            if (requestStringUC.startsWith("||0:"))
                data = requestStringUC.substring(4);
            else
                data = requestStringUC.substring(3);


            // Group 1 is the id, group 2 the text between ;1 and >, and group 3 the command line;
            // since . matches neither CR nor LF, the line must end in exactly one CRLF.
            String regexParts = "(.*);1(.*)>(.*)\\r\\n";
            Pattern regexPattern = Pattern.compile(regexParts);
            Matcher regexMatcher = regexPattern.matcher(data);

            if (regexMatcher.matches()) {
                //Format ||0:ID;1...>COMMAND [params]
                int resultId = -1;
                try {
                    // A missing or non-numeric id stays -1, and the reply then carries no id.
                    resultId = Integer.parseInt(regexMatcher.group(1));
                } catch (Exception e) {
                }

                String loc = regexMatcher.group(2);

                String rawCommand = regexMatcher.group(3);


                // Split on single spaces; up to four parameters are kept and any further ones
                // dropped.
                if (rawCommand.contains(" ")) { //command [params]
                    String segments[] = rawCommand.split(" ");
                    command = segments[0];

                    param1 = segments.length > 1 ? segments[1] : "";
                    param2 = segments.length > 2 ? segments[2] : "";
                    param3 = segments.length > 3 ? segments[3] : "";
                    param4 = segments.length > 4 ? segments[4] : "";

                } else {
                    command = rawCommand;
                }

                if (command.equals("SET")) {
                    String result = commandHandler.executeCommand(command, param1, param2, param3, param4);

                    // "501": the setting is handled by this connector below
                    if (result != "501") {
                        // 101 and 102 map to error codes; any other answer is the value itself,
                        // returned with NO_ERROR.
                        switch (result) {
                            case "101":
                                response = buildResponse(resultId, StatusCode.INVALID_COMMAND, "");
                                break;
                            case "102":
                                response = buildResponse(resultId, StatusCode.INVALID_PARAM_OR_MISSING_FEATURE, "");
                                break;
                            default:
                                response = buildResponse(resultId, StatusCode.NO_ERROR, result);
                        }
                    } else if (param1.equals("CAMERA.ZOOM")) {
                        int zoomLevel;
                        try {
                            zoomLevel = Integer.parseInt(param2);
                        } catch (NumberFormatException e) {
                            zoomLevel = -1;
                        }
                        // Only zoom levels 0, 1 and 2 are accepted; anything else, including a
                        // non-number, is rejected.
                        if (zoomLevel >= 0 && zoomLevel <= 2) {
                            ScanPreviewController.zoomMode = Integer.parseInt(param2);
                            if (preview != null) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        preview.applyZoom();
                                    }
                                });
                            }
                            response = buildResponse(resultId, StatusCode.NO_ERROR, "");
                        } else {
                            response = buildResponse(resultId, StatusCode.INVALID_PARAM_OR_MISSING_FEATURE, "");
                        }
                    } else if (param1.equals("CAMERA.ZOOM-PERCENT")) {
                        int firstPercent;
                        int secondPercent = 0;
                        if (param2 != null && !param2.isEmpty()) {
                            firstPercent = Integer.parseInt(param2);
                        } else {
                            firstPercent = 0;
                        }
                        if (param3 != null && !param3.isEmpty()) {
                            secondPercent = Integer.parseInt(param3);
                        }
                        // Both percentages must lie in 100–1000, and a missing second value stays
                        // 0 and so fails. For example, SET CAMERA.ZOOM-PERCENT 200 400 stores the
                        // range and rebuilds it with initZoomRange.
                        if (firstPercent >= 100 && firstPercent <= 1000 && secondPercent >= 100 && secondPercent <= 1000) {
                            ScanPreviewController.configuredZoomMin = firstPercent;
                            ScanPreviewController.configuredZoomMax = secondPercent;
                            ScanPreviewController.initZoomRange();
                            response = buildResponse(resultId, StatusCode.NO_ERROR, "");
                        } else {
                            response = buildResponse(resultId, StatusCode.INVALID_PARAM_OR_MISSING_FEATURE, "");
                        }
                    } else if (param1.equals("LIVEIMG.MODE")) {
                        // 0 stops the live preview; any other value shows it without starting a
                        // read.
                        if (param2.equals("0")) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    stopScanning();
                                }
                            });
                        } else {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    startPreview(true);
                                }
                            });
                        }
                        response = buildResponse(resultId, StatusCode.NO_ERROR, "");
                    } else if (param1.equals("DEVICE.TYPE")) {
                        // DEVICE.TYPE can only be read, so SET rejects it.
                        response = buildResponse(resultId, StatusCode.INVALID_COMMAND, "");
                    } else if (param1.equals("DECODER.THREADS-USED")) {
                        if (param2 != null && !param2.isEmpty()) {
                            int threads = Integer.parseInt(param2);
                            // The thread count is limited to 1 through the preview's cpuCount.
                            if (threads >= 1 && threads <= ScanPreviewController.cpuCount) {
                                ScanPreviewController.maxThreads = threads;
                                response = buildResponse(resultId, StatusCode.NO_ERROR, "");
                            } else {
                                response = buildResponse(resultId, StatusCode.INVALID_PARAM_OR_MISSING_FEATURE, "");
                            }
                        } else {
                            response = buildResponse(resultId, StatusCode.INVALID_PARAM_OR_MISSING_FEATURE, "");
                        }
                    } else if (param1.equals("VIBRATION.GOOD")) {
                        if (param2 != null && (param2.equals("ON") || param2.equals("OFF"))) {
                            vibrationGood = param2.equals("ON");
                            response = buildResponse(resultId, StatusCode.NO_ERROR, "");
                        } else {
                            response = buildResponse(resultId, StatusCode.INVALID_PARAM_OR_MISSING_FEATURE, "");
                        }
                    } else {
                        response = buildResponse(resultId, StatusCode.INVALID_COMMAND, "");
                    }
                } else if (command.equals("GET")) { //GET arg
                    String result = commandHandler.executeCommand(command, param1, param2, param3, param4);
                    if (result != "501") {
                        switch (result) {
                            case "101":
                                response = buildResponse(resultId, StatusCode.INVALID_COMMAND, "");
                                break;
                            case "102":
                                response = buildResponse(resultId, StatusCode.INVALID_PARAM_OR_MISSING_FEATURE, "");
                                break;
                            default:
                                response = buildResponse(resultId, StatusCode.NO_ERROR, result);
                        }
                    } else if (param1.equals("DEVICE.TYPE")) {
                        response = buildResponse(resultId, StatusCode.NO_ERROR, "MX-Mobile");
                    } else if (param1.equals("CAMERA.ZOOM")) {
                        response = buildResponse(resultId, StatusCode.NO_ERROR, String.valueOf(ScanPreviewController.zoomMode));
                    } else if (param1.equals("CAMERA.ZOOM-PERCENT")) {
                        response = buildResponse(resultId, StatusCode.NO_ERROR, ScanPreviewController.zoomMin + " " + ScanPreviewController.zoomMax);
                    } else if (param1.equals("BATTERY.CHARGE")) {
                        IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
                        Intent batteryStatus = context.registerReceiver(null, filter);
                        // Charge is level divided by scale as a truncated percentage: level 45 of
                        // scale 100 reports 45.
                        float batteryPercent = (float) ((float) batteryStatus.getIntExtra("level", -1) / batteryStatus.getIntExtra("scale", -1) * 100.0);
                        response = buildResponse(resultId, StatusCode.NO_ERROR, String.valueOf((int) batteryPercent));
                    } else if (param1.equals("DECODER.MAX-THREADS")) {
                        response = buildResponse(resultId, StatusCode.NO_ERROR, "" + ScanPreviewController.cpuCount);
                    } else if (param1.equals("DECODER.THREADS-USED")) {
                        response = buildResponse(resultId, StatusCode.NO_ERROR, "" + ScanPreviewController.maxThreads);
                    } else if (param1.equals("VIBRATION.GOOD")) {
                        response = buildResponse(resultId, StatusCode.NO_ERROR, vibrationGood ? "ON" : "OFF");
                    } else {
                        response = buildResponse(resultId, StatusCode.INVALID_COMMAND, "");
                    }
                } else if (command.equals("BEEP")) {
                    // The reply is built before the tones, which play on the calling thread: each
                    // lasts 90 ms and later ones wait 180 ms first, so three beeps hold the thread
                    // for at least 360 ms.
                    response = buildResponse(resultId, StatusCode.NO_ERROR, "");

                    if (toneGenerator == null) {
                        // Created once and kept in a static field for later beeps.
                        toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
                    }
                    for (int c = 0; c < beepCount; c++) {
                        if (c > 0) {
                            try {
                                Thread.sleep(2 * 90);
                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                        switch (beepType) {
                            case 0:
                                toneGenerator.startTone(ToneGenerator.TONE_CDMA_SOFT_ERROR_LITE, 90);
                                break;
                            case 1:
                                toneGenerator.startTone(ToneGenerator.TONE_DTMF_D, 90);
                                break;
                            case 2:
                                toneGenerator.startTone(ToneGenerator.TONE_CDMA_MED_SS, 90);
                                break;
                        }
                    }
                } else if (command.equals("CONFIG.DEFAULT") || command.equals("DEVICE.DEFAULT")) {
                    // DEVICE.DEFAULT restores defaults with the advanced flag true, CONFIG.DEFAULT
                    // with it false.
                    boolean advancedDefaults = false;
                    if (command.equals("CONFIG.DEFAULT")) {
                        advancedDefaults = false;
                    } else if (command.equals("DEVICE.DEFAULT")) {
                        advancedDefaults = true;
                    }

                    commandHandler.restoreDefaults(advancedDefaults);
                    response = buildResponse(resultId, StatusCode.NO_ERROR, "");
                } else {
                    // Dotted commands split into category and name, as IMAGE.LOAD does; a plain
                    // command keeps an empty category.
                    if (command.contains(".")) {
                        String segments[] = command.split("\\.");
                        category = segments.length > 0 ? segments[0] : "";
                        command = segments.length > 1 ? segments[1] : "";
                    }

                    if (category.equals("")) {
                        // TRIGGER ON starts a read, and TRIGGER OFF ends it with a bad-read report
                        // if one is running; both run on the UI thread after the reply is built.
                        if (command.equals("TRIGGER")) {
                            if (param1.equals("ON")) {
                                response = buildResponse(resultId, StatusCode.NO_ERROR, "");
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        startPreview(false);
                                    }
                                });
                            } else if (param1.equals("OFF")) {
                                response = buildResponse(resultId, StatusCode.NO_ERROR, "");
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        sendResults();
                                    }
                                });
                            } else
                                response = buildResponse(resultId, StatusCode.INVALID_PARAM_OR_MISSING_FEATURE, "");
                        } else
                            response = buildResponse(resultId, StatusCode.INVALID_COMMAND, "");
                    } else if (category.equals("IMAGE")) {
                        if (command.equals("LOAD")) {
                            try {
                                // Remembers the announced size; writeRaw decodes the next
                                // non-command write of exactly this length.
                                pendingImageLength = Integer.parseInt(param1);

                                response = buildResponse(resultId, StatusCode.NO_ERROR, "");
                            } catch (Exception e) {
                                response = buildResponse(resultId, StatusCode.INVALID_PARAM_OR_MISSING_FEATURE, "");
                            }
                        }
                    } else if (category.equals("LIVEIMG") && command.equals("SEND")) {

                        int scaleDownValue = -1;
                        // Each starts at -1, so a missing or non-numeric value fails the range
                        // check below.
                        int outputEncoding = -1;
                        int outputQuality = -1;
                        try {
                            scaleDownValue = Integer.parseInt(param1);
                            outputEncoding = Integer.parseInt(param2);
                            outputQuality = Integer.parseInt(param3);
                        } catch (NumberFormatException e) {
                        }

                        // Requires scale 0–3, encoding 0 (BMP) or 1 (JPEG) and quality 0–100. A
                        // valid request returns here without a reply, since sendLiveImage later
                        // writes the image with its own header.
                        if (scaleDownValue >= 0 && scaleDownValue <= 3 && outputEncoding >= 0 && outputEncoding <= 1 && outputQuality >= 0 && outputQuality <= 100) {
                            sendLiveImage(resultId, scaleDownValue, outputEncoding, outputQuality);
                            return;
                        }
                        response = buildResponse(resultId, StatusCode.INVALID_PARAM_OR_MISSING_FEATURE, "");
                    }
                }

                if (response.length == 1) {
                    response = buildResponse(resultId, StatusCode.INVALID_COMMAND, "");
                }
            } else {
                // Text that has the prefix but not the expected shape gets INVALID_COMMAND without
                // an id.
                response = buildResponse(-1, StatusCode.INVALID_COMMAND, "");

                Log.e(TAG, "NO MATCH: [" + data + "]");
            }
        }

        try {
            String from = new String(response, charsetName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        synchronized (writeLock) {
            writeLock.notify();
        }

        synchronized (outputBuffer) {
            try {
                outputBuffer.write(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void writeRaw(byte[] buffer, int offset, int length) {
        String from = "";
        try {
            from = new String(buffer, offset, length, charsetName);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (from.contains("||0:") || from.contains("||:")) { //request
            if (!from.contains("\r\n")) {
                handleCommand(from + "\r\n");
            } else {
                String[] subs = from.split("\r\n");
                for (int i = 0; i < subs.length; i++) {
                    handleCommand(subs[i] + "\r\n");
                }
            }
        } else {
            if (pendingImageLength != -1) {
                if (pendingImageLength == buffer.length) {
                    pendingImageLength = -1;
                    forwardFrame(buffer);
                }
            }
        }
    }

    @Override
    protected int readRawBlocking(byte[] buffer, int offset, int length) {
        return readWithTimeout(buffer, offset, length, 0);
    }

    /**
     * Offset of the next unread byte in outputBuffer; -1 after close tells readRaw the stream has
     * ended.
     */
    private int readPosition = 0;

    @Override
    protected int readRaw(byte[] buffer, int offset, int length, int timeout) {
        if (length == 0) {
            return 0;
        }

        int _timeout = (timeout > 0) ? timeout : 10;

        try {
            while (true) {
                synchronized (outputBuffer) {
                    if (readPosition == -1) return -1;
                    int result = copyFromBuffer(buffer, offset, length);
                    if (result > 0) {
                        log("MXConnectServiceConnector.readImpl", "ReadLen " + result);
                        return result;
                    }
                }

                synchronized (writeLock) {
                    writeLock.wait(_timeout);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * Copies from readPosition, taking fewer bytes when fewer remain, and empties the buffer once
     * everything has been read. Example: with 10 bytes queued, a read of 4 returns 4 and leaves
     * readPosition at 4, then a read of 8 returns 6 and resets the buffer. An empty buffer returns
     * 0. Callers must hold outputBuffer's monitor.
     */
    private int copyFromBuffer(byte[] buffor, final int off, int len) {
        byte[] dst = outputBuffer.toByteArray();
        if (readPosition + len <= dst.length) {
            System.arraycopy(
                    dst,
                    readPosition,
                    buffor,
                    off,
                    len
            );
        } else {
            System.arraycopy(
                    dst,
                    readPosition,
                    buffor,
                    off,
                    len = (dst.length - readPosition)
            );
        }

        readPosition += len;
        if (readPosition >= dst.length) {
            outputBuffer.reset();
            readPosition = 0;
        }

        return len;
    }


    /**
     * Maps the symbology code of a result to a display name; several codes share a family name,
     * and unlisted codes give Unknown.
     */
    private String symbologyName(int symCode) {
        String scannedCode = "Unknown";

        switch (symCode) {
            case 0:
                scannedCode = "None";
                break;
            case 1:
                scannedCode = "Data Matrix";
                break;
            case 2:
                scannedCode = "Code 39";
                break;
            case 3:
                scannedCode = "Databar";
                break;
            case 4:
                scannedCode = "Databar";
                break;
            case 5:
                scannedCode = "Databar";
                break;
            case 6:
                scannedCode = "Databar";
                break;

            case 7:
                scannedCode = "UPC/EAN";
                break;
            case 8:
                scannedCode = "UPC/EAN";
                break;
            case 9:
                scannedCode = "UPC/EAN";
                break;

            case 10:
                scannedCode = "UPC/EAN";
                break;


            case 11:
                scannedCode = "Code 128";
                break;
            case 12:
                scannedCode = "PDF417";
                break;
            case 13:
                scannedCode = "QR";
                break;
            case 14:
                scannedCode = "AztecCode";
                break;
            case 15:
                scannedCode = "Interleaved 2 of 5";
                break;
            case 16:
                scannedCode = "Code 25";
                break;
            case 17:
                scannedCode = "Code 93";
                break;
            case 18:
                scannedCode = "Codabar";
                break;

            case 19:
                scannedCode = "DotCode";
                break;

            case 20:
                scannedCode = "Code 128";
                break;
            case 21:
                scannedCode = "Code 25";
                break;
            case 22:
                scannedCode = "Code 11";
                break;
            case 23:
                scannedCode = "MSI";
                break;
            case 24:
                scannedCode = "Code 25";
                break;
            case 25:
                scannedCode = "Code 25";
                break;
            case 26:
                scannedCode = "Code 25";
                break;
            case 27:
                scannedCode = "Code 25";
                break;


            case 28:
                scannedCode = "QR";
                break;

            case 29:
                scannedCode = "MaxiCode";
                break;

            case 30:
                scannedCode = "POSTNET";
                break;
            case 31:
                scannedCode = "PLANET";
                break;

            case 32:
                scannedCode = "USPS OneCode";
                break;

            case 33:
                scannedCode = "British Post";
                break;
            case 34:
                scannedCode = "Micro PDF417";
                break;

        }
        return scannedCode;
    }


    @Override
    protected boolean authenticate(int connectorMode) {

        return true;
    }

}
