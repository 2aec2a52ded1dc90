/*
 * Passes text and a ShareContentFieldType to ShareContentFieldService, which performs the sharing.
 * Nothing is set on result, and there is no state to save or undo.
 */
package com.cyvavik.umovandroid.action

import android.app.Activity

import com.cyvavik.umovandroid.service.ShareContentFieldService
import com.cyvavik.umovandroid.type.ShareContentFieldType

class ActionShareContentField(activity: Activity,
                              val textToShare: String,
                              val shareContentFieldType: ShareContentFieldType) : LinkedAction(activity) {

    override fun doAction() {
        ShareContentFieldService(activity).shareField(textToShare, shareContentFieldType)
    }

    override fun saveStateForRestore() {
    }

    override fun undoAction() {
    }
}
