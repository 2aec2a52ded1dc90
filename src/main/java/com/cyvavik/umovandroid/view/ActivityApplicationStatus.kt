/*
 * Fills a status screen with pending data and media counts, the last sync date and time, and the
 * app version. Each helper writes one TextView, and onCreateBusiness calls each once, so the
 * values are not refreshed while the screen stays open. The helpers share no state, so their order
 * does not matter.
 */
package com.cyvavik.umovandroid.view

import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView

import com.cyvavik.twi.R
import com.cyvavik.umovandroid.R.id.appVersion
import com.cyvavik.umovandroid.R.id.lastSync
import com.cyvavik.umovandroid.R.id.mediaCountPending
import com.cyvavik.umovandroid.R.id.syncCountPending
import com.cyvavik.umovandroid.action.ActionBack
import com.cyvavik.umovandroid.lib.util.DateFormatter
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService
import com.cyvavik.umovandroid.service.MediaHistoricalReadyToBeSentService
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity

class ActivityApplicationStatus : TTActionBarActivity() {

    override fun onCreateBusiness(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_app_status)
        setBackAction(
            resources.getString(R.string.applicationStatus),
            ActionBack(this)
        )
        addSyncCountPendingFromView()
        addMediaCountPendingFromView()
        addLastSyncDateFromView()
        addAppVersionFromView()
    }

    private fun addSyncCountPendingFromView() {
        // The text is the label, a space and the count, for example label + " 3".
        val recordsCount = ActivityHistoricalReadyToBeSentService(this).getRecordsCount()
        findViewById<TextView>(syncCountPending).text =
            getString(R.string.dataPendingSent) + " " + recordsCount
    }

    private fun addMediaCountPendingFromView() {
        val recordsCount = MediaHistoricalReadyToBeSentService(this).getRecordsCount()
        findViewById<TextView>(mediaCountPending).text =
            getString(R.string.mediaPendingSent) + " " + recordsCount
    }

    private fun addLastSyncDateFromView() {
        // mobileParameters!! below throws if the parameters are null.
        val mobileParameters = mobileParametersService.mobileParameters
        // The stored last-sync value goes through two conversions, internal format to DB format
        // and then to localized text; the date and the time are derived separately from the same
        // value.
        val lastSyncDate = DateFormatter().convertStringDateDBFormatToStringLocalizedFormat(
            DateFormatter().convertStringInternalFormatToStringDateDBFormat(mobileParameters!!.lastSyncDateAndTime)
        )
        val lastSyncTime = DateFormatter().convertStringTimeDBFormatToStringLocalizedFormat(
            DateFormatter().convertStringInternalFormatToStringTimeDBFormat(mobileParameters.lastSyncDateAndTime)
        )
        // The text is set when either part is non-empty, so a missing part leaves a stray space;
        // when both are empty, the TextView keeps whatever the layout gave it.
        if (TextUtils.isEmpty(lastSyncDate).not() || TextUtils.isEmpty(lastSyncTime).not()) {
            findViewById<TextView>(lastSync).text =
                getString(R.string.lastSyncDate) + " " + lastSyncDate + " " + lastSyncTime
        }
    }

    private fun addAppVersionFromView() {
        // The version is a fixed string in code, shown after the label and ": ", not read from the
        // installed package.
        findViewById<TextView>(appVersion).text =
            getString(R.string.appVersion) + ": " + "07.02"
    }
}
