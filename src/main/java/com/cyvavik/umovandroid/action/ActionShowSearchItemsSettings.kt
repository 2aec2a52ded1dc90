/*
 * Shows a dialog where the user chooses which item fields are searched in the current section and
 * which additional search type applies, then hands the changes to ActionSaveSearchItemsSettings.
 * The constructor loads the section's stored settings and the mobile parameters once. doAction
 * builds the dialog on the UI thread: it inflates the layout, fills the checkboxes, the
 * custom-field list and the additional-search options, and finally creates and shows the dialog.
 * Checkbox listeners collect changed settings in a companion-level list that every instance
 * shares, and the save button passes that list, the chosen search type and the dialog to the save
 * action.
 */
package com.cyvavik.umovandroid.action

import android.app.Activity
import android.content.Context
import android.graphics.PorterDuff
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.cyvavik.twi.R
import com.cyvavik.umovandroid.adapter.SearchItemsSettingsCustomFieldsListAdapter
import com.cyvavik.umovandroid.component.TTUniqueListNew
import com.cyvavik.umovandroid.lib.theme.CustomTheme
import com.cyvavik.umovandroid.lib.vo.SimpleModel
import com.cyvavik.umovandroid.manager.TaskExecutionManager
import com.cyvavik.umovandroid.model.MobileParameters
import com.cyvavik.umovandroid.model.SearchItemsSettings
import com.cyvavik.umovandroid.model.Section
import com.cyvavik.umovandroid.service.CustomFieldService
import com.cyvavik.umovandroid.service.CustomThemeService
import com.cyvavik.umovandroid.service.MobileParametersService
import com.cyvavik.umovandroid.service.SearchItemsSettingsService

class ActionShowSearchItemsSettings(val currentActivity: Activity) : LinkedAction(currentActivity) {

    val customTheme: CustomTheme = CustomThemeService(currentActivity).customTheme
    val customFieldService = CustomFieldService(currentActivity)
    val searchItemsSettingsService = SearchItemsSettingsService(currentActivity)
    /**
     * Fixed at construction from the section current at that moment. It is only read afterwards,
     * both for lookups and by the custom-field adapter.
     */
    var searchItemsSetttingsBySectionId: List<SearchItemsSettings>
    /**
     * Stays null when the current section has additionalItemsSearch other than 0, because the
     * options block is then hidden. The save path must tolerate that null.
     */
    var additionalSearch: TTUniqueListNew? = null
    /**
     * Assigned only in showSettings, which runs after the save button's listener is installed. The
     * listener reads it only on click, when the dialog already exists.
     */
    lateinit var dialog: AlertDialog
    var mobileParameters: MobileParameters

    lateinit var searchItemsSettingsCustomFieldListAdapter: SearchItemsSettingsCustomFieldsListAdapter

    init {
        // Settings and parameters are read once here. Reopening the dialog after a save needs a
        // new instance to see the stored values.
        val currentSection: Section = TaskExecutionManager.getInstance().currentSection
        searchItemsSetttingsBySectionId  = searchItemsSettingsService.retrieveBySectionId(currentSection.id)
        mobileParameters = MobileParametersService(currentActivity).mobileParameters
    }
    override fun doAction() {

        showPopupOfConfiguration()
    }

    override fun saveStateForRestore() {

    }

    override fun undoAction() {

    }

    private fun showPopupOfConfiguration() {
        // Every view is created and the dialog is shown on the UI thread, so doAction may be
        // called from any thread.
        currentActivity.runOnUiThread {
            val layoutInflater: LayoutInflater = currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view: View = layoutInflater.inflate(R.layout.layout_search_items_settings, null)

            setTitle(view)

            manageCheckBoxesIdAlternativeAndDescription(view)

            manageCheckBoxesCustomFields(view)

            manageAdditionalSearchOptions(view)

            manageApplySettingsAdditional(view)

            showSettings(view)

        }

    }

    private fun setTitle(view: View) {
        // The title view is looked up by com.facebook.R.id.title inside the inflated layout.
        val tvTitle = view.findViewById<View>(com.facebook.R.id.title) as TextView
        tvTitle.text = getActivity().getResources().getString(R.string.searchSettingsHeader)
        tvTitle.setTextColor(customTheme.componentsPrimaryColor)
    }

    /**
     * Item search modes 2, 3 and 4 hide both the fixed description and alternative id checkboxes
     * and the custom-field list. Any other mode shows them.
     */
    private fun mustHideFields(): Boolean {
        val currentSection: Section = TaskExecutionManager.getInstance().currentSection
        return  currentSection.itemSearchMode == 3 ||
                currentSection.itemSearchMode == 2 ||
                currentSection.itemSearchMode == 4
    }

    private fun manageCheckBoxesIdAlternativeAndDescription(view: View) {
        val idAlternativeCheck = view.findViewById<CheckBox>(R.id.idAlternativeCheck)
        val descriptionCheck = view.findViewById<CheckBox>(R.id.descriptionCheck)

        val alternativeIdSearchItemSettings: SearchItemsSettings? = getElementToSearchItemsSettingsByRecordId(SearchItemsSettings.ALTERNATIVE_ID_RECORD_ID)
        val descriptionSearchItemSettings: SearchItemsSettings? = getElementToSearchItemsSettingsByRecordId(SearchItemsSettings.DESCRIPTION_RECORD_ID)

        idAlternativeCheck.text = getActivity().getResources().getString(R.string.itemSearchCodeField)
        descriptionCheck.text = getActivity().getResources().getString(R.string.description)

        // A missing stored setting shows as unchecked.
        idAlternativeCheck.isChecked = alternativeIdSearchItemSettings?.toConsult ?: false
        descriptionCheck.isChecked = descriptionSearchItemSettings?.toConsult ?: false

        // Listeners are attached after isChecked is set. Otherwise the initial state would fire
        // them and queue unchanged settings for saving.
        onCheckedIdAlternativeOrDescription(idAlternativeCheck, alternativeIdSearchItemSettings)
        onCheckedIdAlternativeOrDescription(descriptionCheck, descriptionSearchItemSettings)

        if (mustHideFields()) {
            val dividerOne = view.findViewById<View>(R.id.dividerOne)
            dividerOne.visibility = View.GONE
            idAlternativeCheck.visibility = View.GONE
            descriptionCheck.visibility = View.GONE

        }
    }

    /**
     * When no stored setting exists for the box, each toggle appends a newly built setting for the
     * matching record id. Otherwise the captured existing object is mutated and appended. In both
     * cases every change adds one entry to the shared update list.
     */
    private fun onCheckedIdAlternativeOrDescription(checkBox: CheckBox, searchItemsSettings: SearchItemsSettings?) {
        checkBox.setOnCheckedChangeListener { _, isCheked ->

            if(searchItemsSettings == null) {
                when (checkBox.id) {
                    R.id.descriptionCheck -> {

                        searchItemsSettingsToUpdate.add(
                            createSearchItemsSettings(SearchItemsSettings.DESCRIPTION_RECORD_ID, isCheked)
                        )

                    }
                    R.id.idAlternativeCheck -> {

                        searchItemsSettingsToUpdate.add(
                            createSearchItemsSettings(SearchItemsSettings.ALTERNATIVE_ID_RECORD_ID, isCheked)
                        )
                    }
                }
            } else {
                searchItemsSettings.toConsult = isCheked

                searchItemsSettingsToUpdate.add(searchItemsSettings)
            }
        }
    }

    /**
     * Builds a non-custom-field setting tied to the section that is current at call time, which
     * can differ from the one read in init.
     */
    private fun createSearchItemsSettings(recordId: String, toConsult: Boolean) : SearchItemsSettings {
        val toInsert = SearchItemsSettings()
        toInsert.recordId = recordId
        toInsert.toConsult = toConsult
        toInsert.isCustomField = false
        val currentSection: Section = TaskExecutionManager.getInstance().currentSection
        toInsert.sectionId = currentSection.getId()
        return toInsert
    }

    private fun manageCheckBoxesCustomFields(view: View) {
        val customFieldsListSettings = view.findViewById<RecyclerView>(R.id.customFieldsListForConfig)

        val context = customFieldsListSettings.context

        customFieldsListSettings.layoutManager = LinearLayoutManager(context)

        // Only custom fields of entity type item that are allowed to view are listed. The adapter
        // also receives the section's stored settings.
        val crs = customFieldService.retrieveByEntityTypeItemAndAlowedToViewTrue()

        searchItemsSettingsCustomFieldListAdapter = SearchItemsSettingsCustomFieldsListAdapter(
            getActivity(),
            crs,
            searchItemsSetttingsBySectionId
        )

        customFieldsListSettings.adapter = searchItemsSettingsCustomFieldListAdapter

        if (mustHideFields())
            customFieldsListSettings.visibility = View.GONE
    }

    private fun manageAdditionalSearchOptions(view: View) {
        val additionalSearchOptionsContainer: LinearLayout = view.findViewById(R.id.additionalSearchOptionsContainer)
        val currentSection: Section = TaskExecutionManager.getInstance().currentSection

        // The additional-search chooser is built only when additionalItemsSearch is 0. Otherwise
        // the container is hidden and additionalSearch stays null.
        if (currentSection.additionalItemsSearch == 0) {

            // Option ids "0" to "5" line up with the codes that loadAnswerForAdditionalSearch maps
            // to the same labels.
            val additionalSearchValues = ArrayList<SimpleModel>()
            additionalSearchValues.add(SimpleModel("0", getActivity().getResources().getString(R.string.none), ""))
            additionalSearchValues.add(SimpleModel("1", getActivity().getResources().getString(R.string.barCode), ""))
            additionalSearchValues.add(SimpleModel("2", getActivity().getResources().getString(R.string.qrCode), ""))
            additionalSearchValues.add(SimpleModel("3", getActivity().getResources().getString(R.string.dataMatrix), ""))
            additionalSearchValues.add(SimpleModel("4", getActivity().getResources().getString(R.string.nfc), ""))
            additionalSearchValues.add(SimpleModel("5", getActivity().getResources().getString(R.string.barCodeQrcodeOrDatamatrix), ""))
            additionalSearch = TTUniqueListNew(getActivity().getResources().getString(R.string.additionalSearchOptions), getActivity(), additionalSearchValues, null, true)
            // Must run after additionalSearch is assigned, because that method dereferences it
            // with !!.
            loadAnswerForAdditionalSearch()
            additionalSearchOptionsContainer.addView(additionalSearch!!.createView(getActivity(), false))

        } else {
            additionalSearchOptionsContainer.visibility = View.GONE
        }

    }

    private fun manageApplySettingsAdditional(view: View) {
        val applyChangesButton = view.findViewById<Button>(R.id.applySettings)
        applyChangesButton.text = currentActivity.resources.getString(R.string.navigationPageFieldsSave)
        setPaintedDrawable(applyChangesButton)

        applyChangesButton.setOnClickListener {

            // The dialog is passed along so the save action has access to it.
            val actionSaveSearchItemsSettings = ActionSaveSearchItemsSettings(
                getActivity(),
                searchItemsSettingsToUpdate,
                getAnswerWhenValueEmptyReturnZeroOrReturnAnswer(additionalSearch),
                dialog
            )
            actionSaveSearchItemsSettings.execute()
        }
    }

    private fun showSettings(view: View) {
        dialog = AlertDialog.Builder(currentActivity, R.style.AppCompatAlertDialogStyle)
            .setView(view)
            .create()

        // Tapping outside closes the dialog without saving. Any changes already queued stay in the
        // shared list.
        dialog.setCanceledOnTouchOutside(true)

        // Removes the platform title area, since the inflated layout carries its own title view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.show()

    }

    private fun loadAnswerForAdditionalSearch() {
        var value = ""
        // Maps the stored search type to its label. For example, 2 gives the QR code string. A
        // value outside 0 to 5 leaves the label empty but still passes the raw number.
        when (mobileParameters.additionalSearchTypeByItems) {

            0 -> value = getActivity().getResources().getString(R.string.none)
            1 -> value = getActivity().getResources().getString(R.string.barCode)
            2 -> value = getActivity().getResources().getString(R.string.qrCode)
            3 -> value = getActivity().getResources().getString(R.string.dataMatrix)
            4 -> value = getActivity().getResources().getString(R.string.nfc)
            5 -> value = getActivity().getResources().getString(R.string.barCodeQrcodeOrDatamatrix)
        }

        additionalSearch!!.setAnswerWithoutSectionField(mobileParameters.additionalSearchTypeByItems, value)

    }

    fun getElementToSearchItemsSettingsByRecordId(recordId: String): SearchItemsSettings? {
        // Returns the first setting whose recordId matches, or null when the section has none for
        // that record.
        return searchItemsSetttingsBySectionId.firstOrNull { entry -> entry.recordId == recordId }
    }

    /**
     * Gives "" when the chooser was never built (null), "0" when it exists but has no answer, and
     * the answer itself otherwise.
     */
    private fun getAnswerWhenValueEmptyReturnZeroOrReturnAnswer(ttuln: TTUniqueListNew?): String {

        if (ttuln != null) {
            val toReturn = ttuln.answer
            return if (TextUtils.isEmpty(toReturn)) {
                "0"
            } else {
                toReturn
            }
        } else {
            return ""
        }
    }

    /**
     * setBackgroundDrawable is deprecated, so the warning is suppressed for this method.
     */
    @Suppress("DEPRECATION")
    private fun setPaintedDrawable(button: Button) {
        val drawable = ResourcesCompat.getDrawable(getActivity().resources, R.drawable.button_with_round_corners, null)

        // SRC_ATOP paints the theme's primary color over the drawable's opaque pixels only, so the
        // rounded shape is kept.
        drawable!!.setColorFilter(customTheme.componentsPrimaryColor, PorterDuff.Mode.SRC_ATOP)

        button.setBackgroundDrawable(drawable)
    }

    companion object {
        /**
         * Lives in the companion object, so it is shared by every instance and outlives each
         * dialog. Entries added by one dialog remain visible to later ones in the same process.
         */
        val searchItemsSettingsToUpdate: ArrayList<SearchItemsSettings> = ArrayList()
    }
}
