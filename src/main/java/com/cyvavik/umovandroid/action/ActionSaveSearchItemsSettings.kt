/*
 * Saves the user's search-by-items settings from a dialog and then validates them. It persists
 * each edited setting, stores the optional additional search type, and checks that the current
 * section has at least one consult criterion. On failure it shows a message and leaves the dialog
 * open. On success it closes the dialog and opens the items list.
 */
package com.cyvavik.umovandroid.action

import android.app.Activity
import android.support.v7.app.AlertDialog

import com.cyvavik.twi.R
import com.cyvavik.umovandroid.manager.TaskExecutionManager
import com.cyvavik.umovandroid.model.SearchItemsSettings
import com.cyvavik.umovandroid.model.Section
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService
import com.cyvavik.umovandroid.service.MobileParametersService
import com.cyvavik.umovandroid.service.SearchItemsSettingsService

import java.util.ArrayList

class ActionSaveSearchItemsSettings(
        val currentActivity: Activity,
        val searchItemsSettings: ArrayList<SearchItemsSettings>,
        val answerToAdditionalSettings: String,
        val dialog: AlertDialog) : LinkedAction(currentActivity) {

    val searchItemsSettingsService = SearchItemsSettingsService(currentActivity)
    val mobileParametersService = MobileParametersService(currentActivity)

    /**
     * Captured at construction, so the check uses the section current when the dialog action was
     * created.
     */
    val currentSection: Section = TaskExecutionManager.getInstance().currentSection

    /**
     * Validation reads the stored data, so both saves must finish before it runs.
     */
    override fun doAction() {
        saveSearchItemsSettings()
        saveAdditionalSettings()
        verifyIfAtLeastOneCriteriaForConsult()
    }

    private fun saveSearchItemsSettings() {
        if (searchItemsSettings.size > 0) {
            for (settings in searchItemsSettings) {
                searchItemsSettingsService.createOrUpdate(settings)
            }
            // Clears the pending edits kept by ActionShowSearchItemsSettings only after they were
            // persisted, and only when there were any.
            ActionShowSearchItemsSettings.searchItemsSettingsToUpdate.clear()
        }
    }

    private fun saveAdditionalSettings() {
        // A blank answer leaves the stored value unchanged. Otherwise the text must be an integer,
        // as "2" stores 2, or parseInt throws.
        if (!answerToAdditionalSettings.isBlank()) {
            val mobileParameters = mobileParametersService.mobileParameters
            mobileParameters.additionalSearchTypeByItems = Integer.parseInt(answerToAdditionalSettings)

            mobileParametersService.createOrUpdate(mobileParameters)
        }
    }

    private fun verifyIfAtLeastOneCriteriaForConsult() {
        if (!searchItemsSettingsService.existsAtLeastOneCriteriaForConsult(currentSection.id)) {
            // The dialog is not dismissed here, so the user can correct the selection.
            MaterialDesignShowMessageService.getInstance(currentActivity).showSimpleMessage("", currentActivity.resources.getString(R.string.atLeastOneCriteriaMustBeSelectedMessage), null, false, null)
        } else {
                // Dismissing the dialog and opening the items list touch views, so both run on the
                // UI thread.
                currentActivity.runOnUiThread {
                dialog.dismiss()
                ActionShowItemsMD(activity).executeOnCurrentThread()
            }
        }
    }

    override fun saveStateForRestore() {}

    override fun undoAction() {}
}
