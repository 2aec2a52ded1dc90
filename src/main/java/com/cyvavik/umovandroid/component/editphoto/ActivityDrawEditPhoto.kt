/*
 * Drawing screen for the photo under edit. The photo is loaded into a SignaturePad, and the user
 * draws over it with a pen color and stroke width chosen from two panels that toggle. Both choices
 * are stored in AppRuntime and applied again on the next launch. Confirming saves the pad bitmap
 * to the shared image store and runs ActionUpdatePhotoEditedByDraw with that URI. Back reopens the
 * edit view without saving. It reads EditPhotoModel.pathToPhoto and uriToEdited, so the edit view
 * must set them first.
 */
package com.cyvavik.umovandroid.component.editphoto

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import com.github.gcacace.signaturepad.views.SignaturePad
import com.cyvavik.twi.R
import com.cyvavik.umovandroid.ResourceIds.ViewIds
import com.cyvavik.umovandroid.type.DashTypeOfDrawFieldType
import com.cyvavik.umovandroid.util.AppRuntime
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity

import java.io.ByteArrayOutputStream

import uz.shift.colorpicker.LineColorPicker

class ActivityDrawEditPhoto : TTActionBarActivity() {

    /**
     * Set in onCreateBusiness. Holds the stored pen color and dash type between sessions.
     */
    lateinit var appRuntime: AppRuntime

    override fun onCreateBusiness(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_draw_edit_photo)

        supportActionBar!!.setDisplayShowTitleEnabled(false)

        appRuntime = AppRuntime(this)

        // Seeds the pad with the current photo so that strokes go on top of it. The path comes
        // from the shared model.
        findViewById<SignaturePad>(ViewIds.signaturePadDrawEditPhoto).setSignatureBitmap(MediaStore.Images.Media.getBitmap(this.contentResolver, ActivityEditPhotoView.getUriByImage(this, EditPhotoModel.pathToPhoto)))
        configureColorInSignaturePad()
        configureDashTypeInSignaturePad()
    }

    private fun manageColorPicker() {
        // Toggles the picker. The color listener is set again on every toggle.
        findViewById<LineColorPicker>(ViewIds.colorPicker).visibility = if (findViewById<LineColorPicker>(ViewIds.colorPicker).visibility == View.VISIBLE) View.GONE else View.VISIBLE

        findViewById<LineColorPicker>(ViewIds.colorPicker).setOnColorChangedListener { color -> updateColorInSignaturePad(color) }
    }

    private fun manageDashType() {
        findViewById<LinearLayout>(ViewIds.dashType).visibility = if (findViewById<LinearLayout>(ViewIds.dashType).visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    private fun updateColorInSignaturePad(color: Int) {
        findViewById<SignaturePad>(ViewIds.signaturePadDrawEditPhoto).setPenColor(color)
        // Stored as a Long so that configureColorInSignaturePad can restore it on the next launch.
        appRuntime.setColorSelectedInDrawEditPhotoView(color.toLong())
        findViewById<LineColorPicker>(ViewIds.colorPicker).visibility = View.GONE
    }

    private fun configureColorInSignaturePad() {
        // A stored color of 0 means nothing was chosen, so the pad keeps its default pen color.
        if (isColorSelectedInSharedPreferences()) {
            findViewById<SignaturePad>(ViewIds.signaturePadDrawEditPhoto).setPenColor(appRuntime.colorSelectedInDrawEditPhotoView.toInt())
        }
    }

    private fun configureDashTypeInSignaturePad() {
        // A stored type of 0 or less means nothing was chosen. A positive value that matches none
        // of THICK, MEDIUM or THIN also leaves the default widths.
        if (appRuntime.dashTypeSelectedInDrawEditPhotoView > 0) {
            if (appRuntime.dashTypeSelectedInDrawEditPhotoView == DashTypeOfDrawFieldType.THICK.type) {
                findViewById<SignaturePad>(ViewIds.signaturePadDrawEditPhoto).setMinWidth(DashTypeOfDrawFieldType.THICK.minWidth)
                findViewById<SignaturePad>(ViewIds.signaturePadDrawEditPhoto).setMaxWidth(DashTypeOfDrawFieldType.THICK.maxWidth)
            } else if (appRuntime.dashTypeSelectedInDrawEditPhotoView == DashTypeOfDrawFieldType.MEDIUM.type) {
                findViewById<SignaturePad>(ViewIds.signaturePadDrawEditPhoto).setMinWidth(DashTypeOfDrawFieldType.MEDIUM.minWidth)
                findViewById<SignaturePad>(ViewIds.signaturePadDrawEditPhoto).setMaxWidth(DashTypeOfDrawFieldType.MEDIUM.maxWidth)
            } else if (appRuntime.dashTypeSelectedInDrawEditPhotoView == DashTypeOfDrawFieldType.THIN.type) {
                findViewById<SignaturePad>(ViewIds.signaturePadDrawEditPhoto).setMinWidth(DashTypeOfDrawFieldType.THIN.minWidth)
                findViewById<SignaturePad>(ViewIds.signaturePadDrawEditPhoto).setMaxWidth(DashTypeOfDrawFieldType.THIN.maxWidth)
            }
        }
    }

    override fun onBackPressed() {
        // Reopens the edit view on the last edited URI and closes this screen, so strokes not yet
        // saved are dropped. uriToEdited must be non-null here or the !! throws.
        startActivityForResult(EditPhotoModel.getIntentForActivityEditPhotoViewWhenOnActivityDrawEditPhoto(this, EditPhotoModel.uriToEdited!!), 10)
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_activity_draw_edit_photo, menu)

        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.menu_item_settings_color).setVisible(true)
        menu.findItem(R.id.menu_item_confirm_draw).setVisible(true)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.menu_item_settings_color -> {
                // Only one panel shows at a time. Opening the color picker hides the dash panel,
                // and the dash item does the reverse.
                findViewById<LinearLayout>(ViewIds.dashType).visibility = View.GONE
                manageColorPicker()
            }

            R.id.menu_item_settings_dash -> {
                findViewById<LineColorPicker>(ViewIds.colorPicker).visibility = View.GONE
                manageDashType()
            }

            R.id.menu_item_confirm_draw -> {
                val bitmapToDraw = findViewById<SignaturePad>(ViewIds.signaturePadDrawEditPhoto).getTransparentSignatureBitmap(true)
                val uri = getImageUri(bitmapToDraw)
                // If saving to the image store fails, Uri.EMPTY comes back, nothing runs, and the
                // screen stays open.
                if (uri != Uri.EMPTY) {
                    ActionUpdatePhotoEditedByDraw(this, uri).execute()
                }
            }
        }

        return true
    }

    /**
     * Each dash button applies its widths, stores the choice and closes the dash panel.
     */
    fun onClickDashThickType(view: View) {
        setMinAndMaxDashBy(DashTypeOfDrawFieldType.THICK)
        findViewById<LinearLayout>(ViewIds.dashType).visibility = View.GONE
    }

    fun onClickDashMediumType(view: View) {
        setMinAndMaxDashBy(DashTypeOfDrawFieldType.MEDIUM)
        findViewById<LinearLayout>(ViewIds.dashType).visibility = View.GONE
    }

    fun onClickDashThinType(view: View) {
        setMinAndMaxDashBy(DashTypeOfDrawFieldType.THIN)
        findViewById<LinearLayout>(ViewIds.dashType).visibility = View.GONE
    }

    /**
     * Sets both pad widths from the enum and stores its type code, which
     * configureDashTypeInSignaturePad matches on the next launch.
     */
    fun setMinAndMaxDashBy(dashDrawType: DashTypeOfDrawFieldType) {
        findViewById<SignaturePad>(ViewIds.signaturePadDrawEditPhoto).setMinWidth(dashDrawType.minWidth)
        findViewById<SignaturePad>(ViewIds.signaturePadDrawEditPhoto).setMaxWidth(dashDrawType.maxWidth)
        appRuntime.dashTypeSelectedInDrawEditPhotoView=dashDrawType.type
    }

    /**
     * Writes the drawing as a new entry in the shared image store on every confirm, and returns
     * the URI string given back by insertImage, or Uri.EMPTY when the image could not be saved.
     */
    fun getImageUri(photoToDraw : Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        photoToDraw.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path = MediaStore.Images.Media.insertImage(this.contentResolver, photoToDraw, "", null) ?: return Uri.EMPTY
        return Uri.parse(path)
    }

    // Any non-zero stored color counts as selected, including negative ARGB values
    fun isColorSelectedInSharedPreferences(): Boolean {
        if (appRuntime.colorSelectedInDrawEditPhotoView > 0L || appRuntime.colorSelectedInDrawEditPhotoView < 0L) {
            return true
        } else {
            return false
        }
    }
}
