/*
 * Stores the edited image URI from an activity result in the shared EditPhotoModel and runs the
 * model's photo update. It then calls executeFlow, which is an empty hook that subclasses override
 * for follow-up steps.
 */
package com.cyvavik.umovandroid.component.editphoto

import android.app.Activity
import android.net.Uri

import com.cyvavik.umovandroid.action.LinkedAction
import com.cyvavik.umovandroid.service.ImageService

open class ActionUpdatePhotoEdited (activity: Activity, val uriToEditedByActivityResult : Uri) : LinkedAction(activity, true) {

    override fun saveStateForRestore() {
    }

    override fun undoAction() {
    }

    override fun doAction() {
        val imageService = ImageService(activity)

        with(EditPhotoModel){
            uriToEdited = uriToEditedByActivityResult
            upatePhotoAfterEditPhotoByCropOrDraw(activity, imageService)
        }

        executeFlow()
    }

    open fun executeFlow(){

    }
}
