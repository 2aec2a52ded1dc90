/*
 * Shares a field's content through the Android share chooser, for the types the when block
 * handles.
 */
package com.cyvavik.umovandroid.service

import android.app.Activity
import android.content.Intent

import com.cyvavik.twi.R
import com.cyvavik.umovandroid.type.ShareContentFieldType

class ShareContentFieldService(private val activity: Activity) {

    fun shareField(
        textToShare: String,
        type: ShareContentFieldType
    ) {

        when (type) {
            // Only SHARE_MULTIMEDIA_URL is handled. Every other type falls to the empty else
            // branch and does nothing.
            ShareContentFieldType.SHARE_MULTIMEDIA_URL -> shareTextContent(
                textToShare
            )
            else -> {
            }
        }
    }

    /**
     * Método usado para compartilhar campos de texto
     */
    private fun shareTextContent(content: String) {
        // A plain-text ACTION_SEND intent carries the content in EXTRA_TEXT, and createChooser
        // lets the user pick the target app under a localized title.
        val intent =  Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, content)

        activity .startActivity(
            Intent.createChooser(
                intent,
                activity.resources.getString(R.string.shareFieldTo)
            )
        )
    }
}
