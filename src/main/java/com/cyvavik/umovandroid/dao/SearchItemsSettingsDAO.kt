/*
 * Maps SearchItemsSettings objects to rows of the SEARCHITEMSSETTINGS table through the generic
 * DAO base. It adds lookups, existence checks and deletion scoped by section. The base class uses
 * the three overrides to match, write and read rows. The helper methods filter by sectionId and,
 * for consult queries, also by toConsult stored as 1.
 */
package com.cyvavik.umovandroid.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.cyvavik.umovandroid.db.Criteria
import com.cyvavik.umovandroid.model.DataResult
import com.cyvavik.umovandroid.model.SearchItemsSettings

class SearchItemsSettingsDAO(currentContext: Context) :
    DAO<SearchItemsSettings>("SEARCHITEMSSETTINGS", currentContext) {
    private val context: Context = currentContext

    /**
     * Two rows count as the same record only when both recordId and sectionId match, so one
     * recordId can appear in several sections. Throws if the argument is null.
     */
    override fun getDefaultCriteriaToCompare(searchItemsSettings: SearchItemsSettings?): Criteria {
        return Criteria(
            "recordId",
            searchItemsSettings!!.recordId
        ).and("sectionId", searchItemsSettings.sectionId)
    }

    override fun setContentValuesToCreateOrUpdate(
        searchItemsSettings: SearchItemsSettings?,
        contentValues: ContentValues?
    ) {
        // The two Boolean flags are written as booleans, which SQLite stores as 1 or 0, the values
        // readFromCursor and the toConsult queries compare against.
        contentValues!!.put("id", searchItemsSettings!!.id)
        contentValues.put("recordId", searchItemsSettings.recordId)
        contentValues.put("sectionId", searchItemsSettings.sectionId)
        contentValues.put("toConsult", searchItemsSettings.toConsult)
        contentValues.put("isCustomField", searchItemsSettings.isCustomField)
    }

    override fun readFromCursor(cursor: Cursor?): SearchItemsSettings {
        val searchItemsSettings = SearchItemsSettings()
        searchItemsSettings.id =
            cursor!!.getLong(cursor.getColumnIndex("id"))
        searchItemsSettings.recordId = cursor.getString(cursor.getColumnIndex("recordId"))
        searchItemsSettings.sectionId =
            cursor.getLong(cursor.getColumnIndex("sectionId"))
        // Only a stored 1 reads as true; 0 or any other integer reads as false.
        searchItemsSettings.toConsult =
            (cursor.getInt(cursor.getColumnIndex("toConsult")) == 1)
        searchItemsSettings.isCustomField =
            (cursor.getInt(cursor.getColumnIndex("isCustomField")) == 1)
        return searchItemsSettings
    }

    fun retrieveBySectionId(sectionId: Long): DataResult<SearchItemsSettings> {
        return retrieve(Criteria("sectionId", sectionId))
    }

    fun existsSearchItemsSettingsBySectionId(sectionId: Long): Boolean {
        // Counts rows instead of loading them, and gives true for one or more matches.
        return getRecordsCount(Criteria("sectionId", sectionId)) > 0
    }

    fun existsAtLeastOneCriteriaForConsult(sectionIdOfTaskOfTypeConsult: Long): Boolean {
        return getRecordsCount(
            Criteria(
                "sectionId",
                sectionIdOfTaskOfTypeConsult
            ).and("toConsult", 1)
        ) > 0
    }

    /**
     * Returns only the section's rows flagged toConsult, with an empty result when there are none.
     */
    fun getCriterionsBySectionIdAndToConsultTrue(sectionId: Long): DataResult<SearchItemsSettings> {
        return retrieve(
            Criteria(
                "sectionId",
                sectionId
            ).and("toConsult", 1)
        )
    }

    fun deleteBySection(sectionIdOfTaskOfTypeConsult: Long) {
        // Removes every row of the section, whatever its recordId or flags.
        this.delete(Criteria("sectionId", sectionIdOfTaskOfTypeConsult))
    }
}
