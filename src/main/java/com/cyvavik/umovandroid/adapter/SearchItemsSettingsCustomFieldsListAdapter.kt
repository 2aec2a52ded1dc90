/*
 * Shows one checkbox per custom field and ties each checkbox to a SearchItemsSettings record whose
 * recordId is the field's centralId as a string. A matching record is taken from the list passed
 * in; if there is none, a new one is created on first bind and cached. Toggling a checkbox writes
 * toConsult on that record and adds the record to
 * ActionShowSearchItemsSettings.searchItemsSettingsToUpdate, where other code can collect the
 * changes.
 */
package com.cyvavik.umovandroid.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton

import com.cyvavik.twi.R
import com.cyvavik.umovandroid.action.ActionShowSearchItemsSettings
import com.cyvavik.umovandroid.lib.vo.CustomField
import com.cyvavik.umovandroid.manager.TaskExecutionManager
import com.cyvavik.umovandroid.model.SearchItemsSettings

class SearchItemsSettingsCustomFieldsListAdapter(
    private val activity: Activity,
    private val customFields: List<CustomField>,
    private val searchItemsSetttingsBySectionId: List<SearchItemsSettings>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Caches records made for fields with no stored settings, keyed by centralId string. Without
     * it, a recycled row would get a fresh unchecked record on every rebind, and a toggle the user
     * made would be lost on scroll.
     */
    private val createdSearchItemsSettings = mutableMapOf<String, SearchItemsSettings>()

    private class CheckedChangeListener(private val searchItemsSettings: SearchItemsSettings): CompoundButton.OnCheckedChangeListener{
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            searchItemsSettings.toConsult = isChecked
            ActionShowSearchItemsSettings.searchItemsSettingsToUpdate.add(searchItemsSettings)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.layout_checkboxes_from_customfields, parent, false)
        return ViewHolderCustomFields(itemView)
    }

    override fun getItemCount(): Int {
        return customFields.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val customField: CustomField = customFields[position]
        // Stored settings are checked first; the cache is consulted only when no stored record
        // matches.
        var searchItemsSettings = this.getElementToSearchItemsSettingsByRecordId((customField.centralId).toString())

        (holder as ViewHolderCustomFields).checkBox.text = customField.description

        if (searchItemsSettings == null) {
            // getOrPut creates a record only the first time a given centralId is bound without
            // stored settings.
            searchItemsSettings = createdSearchItemsSettings.getOrPut((customField.centralId).toString()) {
                this.createSearchItemsSettings((customField.centralId).toString())!!
            }
        }

        // The old listener is detached first, because setting isChecked on a recycled row would
        // otherwise fire it and write this row's value into another field's record.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = searchItemsSettings.toConsult
        holder.checkBox.setOnCheckedChangeListener(CheckedChangeListener(searchItemsSettings))
    }

    /**
     * A new record starts unchecked and is flagged as a custom field. Its section is read from the
     * current section when the row is first bound.
     */
    private fun createSearchItemsSettings(recordId: String): SearchItemsSettings? {
        val searchItemsSettings = SearchItemsSettings()

        searchItemsSettings.recordId = recordId
        searchItemsSettings.toConsult = false
        searchItemsSettings.isCustomField = true
        searchItemsSettings.sectionId = TaskExecutionManager.getInstance().getCurrentSection().id
        return searchItemsSettings
    }

    /**
     * Linear scan; if several records share the recordId, the first wins, and null is returned
     * when none match.
     */
    fun getElementToSearchItemsSettingsByRecordId(recordId: String): SearchItemsSettings? {
        return searchItemsSetttingsBySectionId.firstOrNull {
            it.recordId.equals(recordId)
        }
    }

    class ViewHolderCustomFields(view: View): RecyclerView.ViewHolder(view) {
        val checkBox: CheckBox = view.findViewById(R.id.checkBoxCustomField)
    }
}
