/*
 * Creates and queries the per-section search criteria records. createSearchItemsSettingsBySection
 * picks which criteria to create from the section's itemSearchMode, and every record it creates
 * has toConsult set to true. The query and delete methods cast the inherited dao to the
 * SearchItemsSettingsDAO passed to the superclass constructor.
 */
package com.cyvavik.umovandroid.service

import android.content.Context

import com.cyvavik.umovandroid.dao.SearchItemsSettingsDAO
import com.cyvavik.umovandroid.lib.vo.CustomField
import com.cyvavik.umovandroid.model.SearchItemsSettings
import com.cyvavik.umovandroid.model.Section

class SearchItemsSettingsService(currentContext: Context) :
        CrudService<SearchItemsSettings>(SearchItemsSettingsDAO(currentContext)) {

    private val context: Context = currentContext
    private val customFieldService: CustomFieldService = CustomFieldService(context)

    fun createSearchItemsSettingsBySection(section: Section) {
        // Modes 0 and 1 give one criterion per viewable item custom field, plus alternative id and
        // description. Modes 2 and 3 give only alternative id, and mode 4 gives only description.
        // Any other mode creates nothing.
        when (section.itemSearchMode) {
            0,
            1 -> {
                val listCustomFields: List<CustomField> =
                        customFieldService.retrieveByEntityTypeItemAndAlowedToViewTrue()

                for (customField in listCustomFields) {
                    // The custom field's centralId becomes the recordId as text, and customField =
                    // true sets it apart from the two fixed criteria.
                    create(mountSearchItemsSettingsModel(recordId = customField.centralId.toString(),
                            sectionId = section.id, customField = true, toConsult = true))
                }

                // The fixed criteria are created after the custom fields, so for modes 0 and 1
                // they come last in creation order.
                createSearchItemsSettingsAlternativeIdAndDescriptionBySection(
                        sectionId = section.id)
            }

            2,
            3 -> createAlternativeIdSearchItemsSettingsBySection(
                    sectionId = section.id)

            4 -> createDescriptionSearchItemsSettingsBySection(
                    sectionId = section.id)
        }
    }

    fun createSearchItemsSettingsAlternativeIdAndDescriptionBySection(sectionId: Long) {
        createAlternativeIdSearchItemsSettingsBySection(sectionId = sectionId)

        createDescriptionSearchItemsSettingsBySection(sectionId = sectionId)
    }

    fun createAlternativeIdSearchItemsSettingsBySection(sectionId: Long) {
        create(mountSearchItemsSettingsModel(
                recordId = SearchItemsSettings.ALTERNATIVE_ID_RECORD_ID,
                sectionId = sectionId, customField = false, toConsult = true))
    }

    fun createDescriptionSearchItemsSettingsBySection(sectionId: Long) {
        create(mountSearchItemsSettingsModel(
                recordId = SearchItemsSettings.DESCRIPTION_RECORD_ID,
                sectionId = sectionId, customField = false, toConsult = true))
    }

    /**
     * Only builds the model. Saving is left to the caller's create call.
     */
    fun mountSearchItemsSettingsModel(recordId: String, sectionId: Long,
                                      customField: Boolean,
                                      toConsult: Boolean): SearchItemsSettings {

        var searchItemsSettings: SearchItemsSettings = SearchItemsSettings()
        searchItemsSettings.recordId = recordId
        searchItemsSettings.sectionId = sectionId
        searchItemsSettings.isCustomField = customField
        searchItemsSettings.toConsult = toConsult

        return searchItemsSettings
    }

    fun retrieveBySectionId(sectionId: Long): List<SearchItemsSettings> {
        return (dao as SearchItemsSettingsDAO).retrieveBySectionId(sectionId)
            .getQueryResult()
    }

    fun existsSearchItemsSettingsBySectionId(sectionId: Long): Boolean {
        return ((dao as SearchItemsSettingsDAO).existsSearchItemsSettingsBySectionId(sectionId))
    }

    fun existsAtLeastOneCriteriaForConsult(sectionId: Long): Boolean {
        return (dao as SearchItemsSettingsDAO).existsAtLeastOneCriteriaForConsult(sectionId)
    }

    fun getCriterionsBySectionIdAndToConsultTrue(sectionId: Long): List<SearchItemsSettings> {
        return (dao as SearchItemsSettingsDAO).getCriterionsBySectionIdAndToConsultTrue(sectionId)
            .getQueryResult()
    }

    /**
     * The cast cannot fail, because the constructor always passes a SearchItemsSettingsDAO to
     * CrudService.
     */
    fun deleteBySection(sectionId: Long) {
        (dao as SearchItemsSettingsDAO).deleteBySection(sectionId)
    }
}
