/*
 * Entry screen for editing a photo. It fills the shared EditPhotoModel with the photo path, its
 * content URI and the target component id, shows the photo, and offers crop, draw and confirm.
 * Crop goes through the cropper library and returns in onActivityResult, which applies the cropped
 * URI through ActionUpdatePhotoEdited. Draw hands over to ActivityDrawEditPhoto and closes this
 * screen, and confirm runs ActionConfirmPhotoEdition and closes it. When the intent lacks extras,
 * the values already in the model are kept.
 */
package com.cyvavik.umovandroid.component.editphoto

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView

import com.theartofdev.edmodo.cropper.CropImage
import com.cyvavik.twi.R
import com.cyvavik.umovandroid.ResourceIds.ViewIds
import com.cyvavik.umovandroid.service.ImageService
import com.cyvavik.umovandroid.util.UMovUtils
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity

import java.io.File

class ActivityEditPhotoView : TTActionBarActivity() {

    lateinit var uMovUtils: UMovUtils
    lateinit var imageService : ImageService

    override fun onCreateBusiness(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_edit_photo_view)

        supportActionBar!!.setDisplayShowTitleEnabled(false)

        imageService = ImageService(this)
        uMovUtils = UMovUtils(this)
        initComponentAndEditPhotoModel()
    }

    private fun initComponentAndEditPhotoModel() {
        EditPhotoModel.pathToPhoto = getPathPhoto()
        EditPhotoModel.uriToEdited = getUriByImage(this, EditPhotoModel.pathToPhoto)
        EditPhotoModel.idToComponentForEdited = getIdComponentForEdit()

        findViewById<ImageView>(ViewIds.photoViewForEdit).setImageURI(EditPhotoModel.uriToEdited)
    }

    private fun getPathPhoto(): String {
        val path = intent.getStringExtra("PATH_IMAGE_FOR_EDIT")

        // A missing or empty extra keeps the path already held in the model.
        if (path.isNullOrEmpty()) {
            return EditPhotoModel.pathToPhoto
        } else {
            return path
        }
    }

    private fun getIdComponentForEdit(): Long {
        val id = intent.getLongExtra("ID_COMPONENT_IMAGE_FOR_EDIT", 0)

        // Zero or negative, including the default 0 when the extra is absent, keeps the model's
        // existing id.
        if (id <= 0) {
            return EditPhotoModel.idToComponentForEdited
        } else {
            return id
        }
    }

   override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
       if (resultCode == Activity.RESULT_OK) {
           if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

               val result = CropImage.getActivityResult(data)

               val uriToEditedByActivityResult = result.uri

               // Applies the cropped URI to the model and the photo before the preview shows it.
               ActionUpdatePhotoEdited(this, uriToEditedByActivityResult).execute()

               findViewById<ImageView>(ViewIds.photoViewForEdit).setImageURI(result.uri)
           } else if (requestCode == 10) {
               EditPhotoModel.uriToEdited = intent.data

               findViewById<ImageView>(ViewIds.photoViewForEdit).setImageURI(intent.data)
           }
       }
   }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_activity_edit_photo_view, menu)

        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.menu_item_crop).setVisible(true)
        menu.findItem(R.id.menu_item_draw).setVisible(true)
        menu.findItem(R.id.menu_item_confirm_edit_photo).setVisible(true)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.menu_item_crop -> {
                // The crop result comes back through onActivityResult with
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(getUriByImage(this, EditPhotoModel.pathToPhoto)).a(false).start(this)
            }

            R.id.menu_item_draw -> {
                startActivityForResult(Intent(this, ActivityDrawEditPhoto::class.java), 10)
                finish()
            }

            R.id.menu_item_confirm_edit_photo -> {
               ActionConfirmPhotoEdition(this).execute()
               finish()
            }
        }

        return true
    }

    companion object {
        /**
         * Maps a file path to a content URI through UMovUtils. Both screens use it to reach the
         * photo held in the model.
         */
        fun getUriByImage(context: Context, pathToPhoto: String): Uri {
            val file = File(pathToPhoto)

            return UMovUtils(context).getUriForFile(context, file)
        }
    }
}
