/*
 * Chooses where the login screen's forgot-password link leads. It uses an external browser view of
 * the configured third-party URL when one is set, and otherwise the app's own forgot-password
 * screen. The intent is only stored on result, not started here.
 */
package com.cyvavik.umovandroid.action

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import com.cyvavik.umovandroid.model.SettingsProperties
import com.cyvavik.umovandroid.service.SettingsPropertiesService
import com.cyvavik.umovandroid.view.ActivityForgotMyPassword

class ActionActivityLoginForgotMyPassword(activity: Activity): LinkedAction(activity, true) {

    /**
     * Settings are read once when the action is built, so later changes to the URL are not seen by
     * doAction.
     */
    private val settingsProperties: SettingsProperties = SettingsPropertiesService(activity).settingsProperties

    override fun doAction() {
        // A null or empty URL falls back to the built-in screen.
        if (!TextUtils.isEmpty(settingsProperties.thirdPartyForgottenPasswordURL)) {
            result.intent = Intent(Intent.ACTION_VIEW, Uri.parse(settingsProperties.thirdPartyForgottenPasswordURL))
        } else {
            result.intent = Intent(activity, ActivityForgotMyPassword::class.java)
        }
    }

    override fun saveStateForRestore() {}

    override fun undoAction() {}
}
