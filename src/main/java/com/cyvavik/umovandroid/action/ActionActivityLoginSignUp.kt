/*
 * Chooses the sign-up destination from the login screen. A configured third-party sign-up URL is
 * opened as a browser view intent, and otherwise the in-app sign-up screen is used. The chosen
 * intent is stored on result rather than started.
 */
package com.cyvavik.umovandroid.action

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import com.cyvavik.umovandroid.model.SettingsProperties
import com.cyvavik.umovandroid.service.SettingsPropertiesService
import com.cyvavik.umovandroid.view.ActivitySignUp

class ActionActivityLoginSignUp(activity: Activity): LinkedAction(activity, true) {

    /**
     * Read once at construction, so doAction uses the settings as they were when the action was
     * created.
     */
    private val settingsProperties: SettingsProperties = SettingsPropertiesService(activity).settingsProperties

    override fun doAction() {
        // A null or empty URL selects the in-app screen.
        if (!TextUtils.isEmpty(settingsProperties.thirdPartySignUpURL)) {
            result.intent = Intent(Intent.ACTION_VIEW, Uri.parse(settingsProperties.thirdPartySignUpURL))
        } else {
            result.intent = Intent(activity, ActivitySignUp::class.java)
        }
    }

    override fun saveStateForRestore() {}

    override fun undoAction() {}
}
