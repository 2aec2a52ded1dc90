/*
 * Keeps process-wide state for one photo edit and builds the intents that open
 * ActivityEditPhotoView, either with the image as the intent's data URI or with a file path and
 * the component's field id as extras. The update method reads the bytes at uriToEdited and saves
 * them to pathToPhoto, so both must be set before it runs, and releaseEditPhotoModel resets all
 * three fields.
 */
package com.cyvavik.umovandroid.component.editphoto

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.cyvavik.umovandroid.component.TTComponent
import com.cyvavik.umovandroid.service.ImageService
import com.cyvavik.umovandroid.util.FileUtils
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager

object EditPhotoModel {
    /**
     * Lets Java callers reach the object as EditPhotoModel.Companion.
     */
    @JvmField val Companion: EditPhotoModel = this
    var idToComponentForEdited: Long = 0L
    var pathToPhoto: String = ""
    var uriToEdited: Uri? = null

    fun getIntentForActivityEditPhotoViewWhenOnActivityDrawEditPhoto(
        activity: Activity,
        uriToEditedByActivityResult: Uri
    ): Intent {
        val intentForActivityEditPhoto = Intent(activity, ActivityEditPhotoView::class.java)
        intentForActivityEditPhoto.data = uriToEditedByActivityResult
        return intentForActivityEditPhoto
    }

    fun getIntentForActivityEditPhotoView(
        context: Context,
        pathToImage: String,
        component: TTComponent
    ): Intent {
        val intentForActivityEditPhoto = Intent(context, ActivityEditPhotoView::class.java)
        intentForActivityEditPhoto.putExtra("PATH_IMAGE_FOR_EDIT", pathToImage)
        intentForActivityEditPhoto.putExtra("ID_COMPONENT_IMAGE_FOR_EDIT", component.field.id)
        return intentForActivityEditPhoto
    }

    fun releaseEditPhotoModel() {
        idToComponentForEdited = 0L
        pathToPhoto = ""
        uriToEdited = null
    }

    fun upatePhotoAfterEditPhotoByCropOrDraw(context: Context, imageService: ImageService) {
        // Throws if uriToEdited is null or if the bytes behind it cannot be read.
        val imageByte: ByteArray =
            FileUtils.convertUriToByteArray(context, uriToEdited!!)!!
        imageService.saveImage(imageByte, pathToPhoto, true)
        FieldsPagesManager.getInstance().onValueChangedByUser()
    }
}
