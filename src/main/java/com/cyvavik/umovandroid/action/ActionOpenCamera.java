/*
 * Prepares an intent for image capture or scanning for a field, or a plain capture when no field
 * is given, and hands it back through the action result to be started for result. A field flagged
 * to use the scan app gets an external scanner intent carrying the app's theme colors. If that app
 * is not found, the action chains a download confirmation instead; on devices older than Ice Cream
 * Sandwich it only sets a message.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.imagemanager.ImageManagerFactory;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.ApplicationDownloadType;
import com.cyvavik.umovandroid.util.UMovUtils;

public class ActionOpenCamera extends LinkedAction {

    private static final String ACTION_FOR_OPEN_SCANNER_APP = "com.scanner.SCAN";
    private static final String SCAN_PACKAGE = "com.scanner.scan";
    private Field field;

    public ActionOpenCamera(Activity activity) {
        super(activity, false);
    }

    public ActionOpenCamera(Activity activity, Field field) {
        super(activity, false);
        this.field = field;
    }

    @Override
    public void saveStateForRestore() {

    }

    @Override
    public void undoAction() {

    }

    @Override
    public void doAction() {
        // Defaults to starting for result; the scan-app branches that cannot launch anything turn
        // this back off.
        getResult().setStartActivityForResult(true);

        if(field == null) {
            getResult().setIntent(getImageManagerIntent());
            // Without a field the request code is 0; every branch that has a field uses the
            // field's order index instead.
            getResult().setRequestCode(0);

        } else if (field.isOpenCameraWithScanApp()) {
            if (UMovUtils.isIceCreamSandwichOrHigherVersion()) {
                Intent intent = getScanAppIntent();
                // Launches only when scanAppIsInstalledOnDevice reports the scanner intent as
                // available; otherwise the download path is taken.
                if (scanAppIsInstalledOnDevice(intent)) {
                    CustomThemeService themeService = new CustomThemeService(getActivity());
                    int buttonColor = themeService.getCustomTheme().getComponentsPrimaryColor();
                    int textColor = themeService.getCustomTheme().getColorByButtonGroup(getActivity());
                    // Theme colors travel to the scanner app as the extras "buttonColor" and
                    // "textColor".
                    intent.putExtra("buttonColor", buttonColor);
                    intent.putExtra("textColor", textColor);
                    getResult().setIntent(intent);
                    getResult().setRequestCode(field.getOrderIndex());
                } else {
                    getResult().setStartActivityForResult(false);
                    doDownloadScanApp();
                }
            } else {
                getResult().setStartActivityForResult(false);
                getResult().setMessage(getActivity().getResources().getString(R.string.androidVersionLessThanNecessaryToOpenScanApp));
            }

        } else {
            getResult().setIntent(getImageManagerIntent());
            getResult().setRequestCode(field.getOrderIndex());
        }
    }

    private Intent getImageManagerIntent() {
        return new ImageManagerFactory().createImageManager(getActivity()).getIntentForPhotoCapture();
    }

    private Intent getScanAppIntent() {
        Intent intent = new Intent();
        intent.setAction(ACTION_FOR_OPEN_SCANNER_APP);
        return intent;
    }

    private boolean scanAppIsInstalledOnDevice(Intent intent) {
        return new UMovUtils(getActivity()).isLibraryExists(getActivity(), intent);
    }

    private void doDownloadScanApp() {
        // The download URL comes from system parameters and is handed to ActionConfirmDownloadApk
        // with the SCAN download type; that action becomes the next action.
        String urlToDownloadScanAPK = new SystemParametersService(getActivity()).getSystemParameters().getUrlToDownloadScanAPK();
        ActionConfirmDownloadApk actionConfirmDownloadApk = new ActionConfirmDownloadApk(getActivity(), urlToDownloadScanAPK, ApplicationDownloadType.SCAN.getName(), ApplicationDownloadType.SCAN);
        getResult().setNextAction(actionConfirmDownloadApk);
    }
}
