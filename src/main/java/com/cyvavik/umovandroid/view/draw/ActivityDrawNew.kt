/*
 * Shows a drawing pad where the user draws, optionally under a line of text, and hands the
 * finished picture to a save action. onCreateBusiness reads the field id and text from the intent
 * and loads the mobile parameters and feature toggle. It then sets up the pad and three
 * stroke-width buttons; each button stores its width in the mobile parameters, persists them and
 * reapplies the widths to the pad. A screenTouched flag, kept by the pad's listener, decides
 * whether getBitmap renders anything. On save, the picture is drawn on white, with the text above
 * the strokes when present, and a processing dialog stays up until onDestroy.
 */
package com.cyvavik.umovandroid.view.draw

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.github.gcacace.signaturepad.views.SignaturePad
import com.cyvavik.twi.R
import com.cyvavik.umovandroid.ResourceIds
import com.cyvavik.umovandroid.action.ActionActivityDrawSave
import com.cyvavik.umovandroid.action.ActionBack
import com.cyvavik.umovandroid.model.FeatureToggle
import com.cyvavik.umovandroid.model.MobileParameters
import com.cyvavik.umovandroid.service.CustomThemeService
import com.cyvavik.umovandroid.service.FeatureToggleService
import com.cyvavik.umovandroid.service.LanguageService
import com.cyvavik.umovandroid.service.ServiceProvider
import com.cyvavik.umovandroid.type.DashTypeOfDrawFieldType
import com.cyvavik.umovandroid.view.ProcessingDialog
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity

class ActivityDrawNew : TTActionBarActivity() {
    private lateinit var mobileParameters: MobileParameters
    private lateinit var featureToggle: FeatureToggle
    /**
     * Defaults to 0 when the intent carries no field id, and is passed unchanged to the save
     * action.
     */
    private var fieldId: Long = 0
    /**
     * Null and empty both mean no text: the text view stays as the layout defines it, the plain
     * bitmap is built, and cropping is always requested.
     */
    private var texToDrawOnCanvas: String? = null
    /**
     * Set to true when a stroke starts and back to false when the pad is cleared, so getBitmap
     * returns null for an untouched or cleared pad.
     */
    private var screenTouched: Boolean = false
    private var processingDialog: ProcessingDialog? = null

    override fun onCreateBusiness(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_draw_new)
        this.backAction = ActionBack(this)

        fieldId = intent.getLongExtra(INTENT_FIELD_ID, 0)
        texToDrawOnCanvas = intent.getStringExtra(INTENT_TEXT_TO_DRAW_ON_CANVAS)

        mobileParameters = mobileParametersService.mobileParameters
        featureToggle = FeatureToggleService(this).featureToggle

        // Must follow the mobileParameters assignment, because the pad reads its stroke widths
        // from sizeDashTypeOfDrawField.
        configureCanvasAndSignaturePad()
        configureFloatingActionMenuAndFloatingActionItems()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The dialog opened by getBitmap during a save is closed only here.
        dismissDialog()
    }

    private fun configureCanvasAndSignaturePad() {
        if (hasTexToDrawOnCanvas()) {
            findViewById<TextView>(ResourceIds.ViewIds.textOnExpressionValue).visibility =
                View.VISIBLE
            findViewById<TextView>(ResourceIds.ViewIds.textOnExpressionValue).text =
                texToDrawOnCanvas
        }

        createAndRefreshSignaturePad()
    }

    /**
     * The widths are re-read from mobileParameters on every call, so the width buttons change the
     * stroke by updating that value and calling this again; each call also replaces the pad's
     * listener.
     */
    private fun createAndRefreshSignaturePad() {
        val signaturePad = findViewById<SignaturePad>(ResourceIds.ViewIds.signaturePad)
        signaturePad.visibility = View.VISIBLE
        // The stored size type is looked up once for the minimum width and again for the maximum.
        signaturePad.setMinWidth(DashTypeOfDrawFieldType.getDashTypeOfDrawFieldTypeByType(mobileParameters.sizeDashTypeOfDrawField).minWidth)
        signaturePad.setMaxWidth(DashTypeOfDrawFieldType.getDashTypeOfDrawFieldTypeByType(mobileParameters.sizeDashTypeOfDrawField).maxWidth)

        signaturePad.setOnSignedListener(object : SignaturePad.OnSignedListener {
            override fun onStartSigning() {
                screenTouched = true
            }

            override fun onClear() {
                screenTouched = false
            }

            override fun onSigned() {}

        })
    }

    /**
     * Each button gets an icon from the current theme's button icon group and a listener that sets
     * one stroke size.
     */
    private fun configureFloatingActionMenuAndFloatingActionItems() {
        findViewById<FloatingActionButton>(ResourceIds.ViewIds.dashThinType).setImageResource(customThemeService.getDrawableIdByButtonsIconsGroup("icon_dashthin"))
        findViewById<FloatingActionButton>(ResourceIds.ViewIds.dashThinType).setOnClickListener(selectDashThinOfDraw())

        findViewById<FloatingActionButton>(ResourceIds.ViewIds.dashMediumType).setImageResource(customThemeService.getDrawableIdByButtonsIconsGroup("icon_dashmedium"))
        findViewById<FloatingActionButton>(ResourceIds.ViewIds.dashMediumType).setOnClickListener(selectDashMediumOfDraw())

        findViewById<FloatingActionButton>(ResourceIds.ViewIds.dashThickType).setImageResource(customThemeService.getDrawableIdByButtonsIconsGroup("icon_dashthick"))
        findViewById<FloatingActionButton>(ResourceIds.ViewIds.dashThickType).setOnClickListener(selectDashThickOfDraw())
    }

    /**
     * The three width handlers differ only in the type constant. Each closes the menu with
     * animation, writes the type, persists the parameters so the choice is reused next time, then
     * reapplies the widths.
     */
    private fun selectDashThickOfDraw() : View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<FloatingActionMenu>(ResourceIds.ViewIds.dashViewTypeMenu).close(true)
                mobileParameters.sizeDashTypeOfDrawField = DashTypeOfDrawFieldType.THICK.type
                mobileParametersService.update(mobileParameters)
                createAndRefreshSignaturePad()
            }
        }
    }

    private fun selectDashMediumOfDraw() : View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<FloatingActionMenu>(ResourceIds.ViewIds.dashViewTypeMenu).close(true)
                mobileParameters.sizeDashTypeOfDrawField = DashTypeOfDrawFieldType.MEDIUM.type
                mobileParametersService.update(mobileParameters)
                createAndRefreshSignaturePad()
            }
        }
    }

    private fun selectDashThinOfDraw() : View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<FloatingActionMenu>(ResourceIds.ViewIds.dashViewTypeMenu).close(true)
                mobileParameters.sizeDashTypeOfDrawField = DashTypeOfDrawFieldType.THIN.type
                mobileParametersService.update(mobileParameters)
                createAndRefreshSignaturePad()
            }
        }
    }

    private fun hasTexToDrawOnCanvas(): Boolean {
        return !TextUtils.isEmpty(texToDrawOnCanvas)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_activity_draw_new, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Items are fetched by position, so the menu resource must list the clear item first and
        // the save item second.
        menu.getItem(MENU_DELETE_DRAW).title = customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this@ActivityDrawNew, "general.clear"))
        menu.getItem(MENU_DELETE_DRAW).setIcon(ServiceProvider(this@ActivityDrawNew).getService(CustomThemeService::class.java).getDrawableIdByButtonsIconsGroup("icon_trash"))

        menu.getItem(MENU_SAVE_DRAW).title = customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this@ActivityDrawNew, "general.OK"))
        menu.getItem(MENU_SAVE_DRAW).setIcon(ServiceProvider(this@ActivityDrawNew).getService(CustomThemeService::class.java).getDrawableIdByButtonsIconsGroup("icon_check"))

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The superclass result is ignored, so every selection reports as handled.
        super.onOptionsItemSelected(item)

        when (item.itemId) {
            // Clearing the pad fires its onClear callback, which resets screenTouched.
            R.id.deleteDraw -> findViewById<SignaturePad>(ResourceIds.ViewIds.signaturePad)!!.clear()
            R.id.saveDraw -> {
                // The save item stays disabled afterwards, so a second tap cannot start another
                // save.
                item.isEnabled = false

                // getBitmap runs before the action is built, so the processing dialog is already
                // showing. The bitmap is null when the pad was never touched.
                ActionActivityDrawSave(this, getBitmap(), fieldId, false, screenTouched).execute()
            }
        }

        return true
    }

    /**
     * The pad's bitmap is transparent where nothing was drawn; drawing it over a white canvas of
     * the same size turns those pixels white.
     */
    private fun getBitmapWithoutValueFormula(): Bitmap {
        val signaturePad = findViewById<SignaturePad>(ResourceIds.ViewIds.signaturePad)
        val originalBitmap = signaturePad.getTransparentSignatureBitmap(isCropBitmapWhenHasTextValueAndDisableCropActive())

        val bitmapWithBackgroundWhite = Bitmap.createBitmap(originalBitmap.width, originalBitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmapWithBackgroundWhite)
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(originalBitmap, 0f, 0f, null)

        return bitmapWithBackgroundWhite
    }

    /**
     * The text is laid out in black at 24 px and wrapped to the bitmap's width, and the output
     * grows by the layout's height. For a 600 by 400 pad and a layout 56 px tall, the result is
     * 600 by 456, with the text at the top and the strokes starting at y 56.
     */
    private fun getBitmapWithValueFormula(): Bitmap {
        val signaturePad = findViewById<SignaturePad>(ResourceIds.ViewIds.signaturePad)
        val originalBitmap = signaturePad.getTransparentSignatureBitmap(isCropBitmapWhenHasTextValueAndDisableCropActive())

        val textPaint = TextPaint()
        textPaint.isAntiAlias = true
        textPaint.textSize = 24F
        textPaint.color = Color.BLACK

        @Suppress("DEPRECATION")
        val staticLayout = StaticLayout(findViewById<TextView>(ResourceIds.ViewIds.textOnExpressionValue).text.toString(), textPaint, originalBitmap.width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)

        val bitmapWithBackgroundWhiteAndText = Bitmap.createBitmap(originalBitmap.width, originalBitmap.height + staticLayout.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmapWithBackgroundWhiteAndText)
        canvas.drawColor(Color.WHITE)
        staticLayout.draw(canvas)
        // The strokes are offset by the text height so they sit below the text instead of under
        // it.
        canvas.drawBitmap(originalBitmap, 0f, staticLayout.height.toFloat(), textPaint)

        return bitmapWithBackgroundWhiteAndText
    }

    // Crop unless there is text on the canvas and the feature toggle disables cropping
    fun isCropBitmapWhenHasTextValueAndDisableCropActive(): Boolean {
        // With no text the result is true. With text and the toggle off it is also true. Only with
        // text and the toggle on is it false.
        if (!hasTexToDrawOnCanvas())
            return true
        if (hasTexToDrawOnCanvas()) {
            if (!featureToggle.isDisableCropFromDrawField)
                return true
        }
        return false
    }

    /**
     * When screenTouched is false, no dialog is shown and null is returned. Otherwise the dialog
     * appears before rendering, and the text decides which bitmap builder runs.
     */
    fun getBitmap(): Bitmap? {
        if (screenTouched) {
            showProcessingDialog()

            return if (hasTexToDrawOnCanvas())
                getBitmapWithValueFormula()
            else
                getBitmapWithoutValueFormula()
        }
        return null
    }

    private fun showProcessingDialog() {
        // Each call creates a new dialog and replaces the stored reference, so only the latest one
        // can be dismissed by dismissDialog.
        processingDialog = ProcessingDialog(this)
        processingDialog?.setMode(ProcessingDialog.MODE_PROCESSING)
        processingDialog?.show()
    }

    private fun dismissDialog() {
        // Dismissal happens only when a dialog exists and is still showing, so calling this with
        // no save in progress does nothing.
        if (processingDialog != null) {
            if (processingDialog!!.isShowing)
                processingDialog!!.dismiss()
        }
    }

    companion object {
        /**
         * Positions of the clear and save items within the inflated options menu.
         */
        private val MENU_DELETE_DRAW = 0
        private val MENU_SAVE_DRAW = 1

        /**
         * Intent extra keys that callers use to pass the field id and the optional text shown
         * above the drawing.
         */
        val INTENT_FIELD_ID = "FIELD_ID"
        val INTENT_TEXT_TO_DRAW_ON_CANVAS = "TEXT_TO_DRAW_ON_CANVAS"
    }
}
