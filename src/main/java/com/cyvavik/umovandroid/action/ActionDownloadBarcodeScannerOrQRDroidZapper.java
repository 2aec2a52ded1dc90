/*
 * Chooses which scanner app to offer for download and chains to a confirmation action with that
 * app's URL, file name and type. QR Droid is chosen only when QR-only mode is set and the feature
 * toggle enables it. Otherwise the Barcode Scanner URL comes from the system parameters.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.ApplicationDownloadType;

public class ActionDownloadBarcodeScannerOrQRDroidZapper extends LinkedAction {

    private boolean onlyQRCode;
    private FeatureToggleService featureToggleService;

    public ActionDownloadBarcodeScannerOrQRDroidZapper(Activity activity) {
        super(activity, false);
        this.featureToggleService = new FeatureToggleService(getActivity());
    }

    /**
     * This must be called before doAction to affect the choice, and the default is false.
     */
    public void setOnlyQRCode(boolean onlyQRCode) {
        this.onlyQRCode = onlyQRCode;
    }

    @Override
    public void doAction() {
        String downloadUrl;
        String apkName;
        ApplicationDownloadType application;

        // Both conditions must hold, so when onlyQRCode is true but the toggle is off, Barcode
        // Scanner is still offered.
        if (onlyQRCode && this.featureToggleService.getFeatureToggle().isUseQRDroidAppToReadQRCode()) {
            downloadUrl = "http://get.downloads.example/QRDroidZapper/QrDroid6.5.apk";
            apkName = ApplicationDownloadType.QRDROIDZAPPER.getName();
            application = ApplicationDownloadType.QRDROIDZAPPER;
        } else {
            downloadUrl = new SystemParametersService(getActivity()).getSystemParameters().getUrlToDownloadBarcodeScannerAPK();
            apkName = ApplicationDownloadType.BARCODE_SCANNER.getName();
            application = ApplicationDownloadType.BARCODE_SCANNER;
        }

        // Nothing is downloaded here, and the confirmation action receives everything it needs to
        // start the download.
        this.getResult().setNextAction(new ActionConfirmDownloadApk(this.getActivity(),
                downloadUrl, apkName, application));
    }

    @Override
    public void saveStateForRestore() {
    }

    @Override
    public void undoAction() {
    }

}
