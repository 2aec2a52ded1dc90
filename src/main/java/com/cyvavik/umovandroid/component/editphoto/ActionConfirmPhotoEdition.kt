/*
 * Confirms a photo edit. doAction first runs the shared EditPhotoModel's photo update with an
 * ImageService, then refreshes the image component whose field id matches the model's stored id
 * and backs up its answer to the public photo directory. Only after that does it release the
 * model, so the model must still hold the edit state when doAction starts.
 */
package com.cyvavik.umovandroid.component.editphoto

import android.app.Activity

import com.cyvavik.umovandroid.action.LinkedAction
import com.cyvavik.umovandroid.component.TTComponent
import com.cyvavik.umovandroid.component.TTImageNew
import com.cyvavik.umovandroid.manager.TaskExecutionManager
import com.cyvavik.umovandroid.service.BackupPhotosInPublicDirectoryService
import com.cyvavik.umovandroid.service.ImageService

class ActionConfirmPhotoEdition (activity: Activity) : LinkedAction(activity) {

    override fun saveStateForRestore() {
    }

    override fun undoAction() {
    }

    override fun doAction() {
        val imageService = ImageService(activity)

        with(EditPhotoModel){
            upatePhotoAfterEditPhotoByCropOrDraw(activity, imageService)
        }

        updatePhotoButtonWithPhotoEdited()

        EditPhotoModel.releaseEditPhotoModel()
    }

    fun updatePhotoButtonWithPhotoEdited() {

        val backupPhotosInPublicDirectoryService = BackupPhotosInPublicDirectoryService(activity)

        with(getCurrentComponent()){

            if (this is TTImageNew) {
                updatePhotoButton()

                backupPhotosInPublicDirectoryService.backupPhotos(answer)
            }
        }

    }

    fun getCurrentComponent(): TTComponent? {
        val taskExecutionManager = TaskExecutionManager.getInstance()

        // Linear scan. The first component whose field id equals the stored id is returned. If
        // none match, the result is null and the update does nothing.
        taskExecutionManager.currentComponents.forEach {
            if (it.field.id == EditPhotoModel.idToComponentForEdited) {
                return it
            }
        }

        return null
    }
}
