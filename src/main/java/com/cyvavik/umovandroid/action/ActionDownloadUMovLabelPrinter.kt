/*
 * Starts the label-printer install flow without downloading anything itself. It reads the download
 * URL from the system parameters and chains to a download-confirmation action for the
 * label-printer application type. The companion constants are the package, extra and action names
 * used to talk to that printer app.
 */
package com.cyvavik.umovandroid.action

import android.app.Activity

import com.cyvavik.umovandroid.service.SystemParametersService
import com.cyvavik.umovandroid.type.ApplicationDownloadType

class ActionDownloadUMovLabelPrinter(activity: Activity): LinkedAction(activity) {

    /**
     * The extra and action names are all prefixed with the package name, e.g. PRINT becomes
     * "me.zenromex.umovmelabelprinter.PRINT".
     */
    companion object {
        val UMOV_LABEL_PRINTER_PACKAGE = "me.zenromex.umovmelabelprinter"
        val UMOV_LABEL_PRINTER_LABEL_FIELD = "$UMOV_LABEL_PRINTER_PACKAGE.LABELTOPRINT"
        val UMOV_LABEL_PRINTER_MACADDRESS_FIELD = "$UMOV_LABEL_PRINTER_PACKAGE.MACADRESS"
        val UMOV_LABEL_PRINTER = UMOV_LABEL_PRINTER_PACKAGE + ".PRINT"
        val UMOV_LABEL_PRINTER_DIRECTORY = "uMovLabelPrinter"
    }

    override fun doAction() {
        // System parameters are loaded at run time, so the URL reflects the stored values when the
        // action executes.
        val systemParameters = SystemParametersService(activity).systemParameters

        val urlToDownloadUMovLabelPrinter = systemParameters.urlToDownloadUMovMeLabelPrinter

        // The type's name doubles as the display name passed to the confirmation step.
        result.nextAction = ActionConfirmDownloadApk(activity, urlToDownloadUMovLabelPrinter, ApplicationDownloadType.UMOV_LABEL_PRINTER.getName(), ApplicationDownloadType.UMOV_LABEL_PRINTER)

    }

    override fun saveStateForRestore() {}

    override fun undoAction() {}
}
