/*
 * Keeps the set of task and location columns a user searches by, stored as strings in AppRuntime
 * together with a flag telling whether a selection was ever saved. Four fixed column keys are
 * stored as they are; custom fields are stored as centralId, underscore, origin, with origin 1 for
 * task-owned fields and 2 for all others, so "42_1" is task custom field 42.
 * loadSearchTaskAndLocationFields builds the editable list and
 * saveSelectedSearchTaskAndLocationFields writes it back. storeBasicFields seeds defaults once,
 * getSelectedFields turns the stored strings back into field objects, and
 * removeTaskOrLocationCustomFieldsFromSearchCriteria drops deleted custom fields.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.SearchTaskAndLocationField;
import com.cyvavik.umovandroid.util.AppRuntime;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SearchTaskAndLocationFieldsService {

	private Context context;
	private AppRuntime appRuntime;
	private CustomFieldService customFieldService;
	private FeatureToggle featureToggle;

	public SearchTaskAndLocationFieldsService(Context context) {
		this.context = context;
		appRuntime = new AppRuntime(context);
		customFieldService = new CustomFieldService(context);
		// The feature toggle is read once here, so getSelectedFields keeps the UI mode seen at
		// construction.
		featureToggle = new FeatureToggleService(context).getFeatureToggle();
	}

	public List<SearchTaskAndLocationField> loadSearchTaskAndLocationFields() {
		List<SearchTaskAndLocationField> searchFields = new ArrayList<SearchTaskAndLocationField>();
		Set<String> selectedFields = appRuntime.getSelectedSearchTaskAndLocationFields();

		// Static fields come first and custom fields after, in the order the custom field service
		// returns them.
		loadStaticFields(searchFields, selectedFields);

		loadCustomFields(searchFields, selectedFields);

		return searchFields;
	}

	public void saveSelectedSearchTaskAndLocationFields(List<SearchTaskAndLocationField> searchFields) {
		Set<String> selectedFields = new HashSet<String>();

		// The stored set is replaced, not merged: unselected fields drop out of it, and setting
		// the flag makes later loads follow the set instead of defaulting static fields to
		// selected.
		for (SearchTaskAndLocationField searchField : searchFields) {
			if (searchField.isSelected()) {
				selectedFields.add(searchField.getFieldId());
			}
		}

		appRuntime.setSelectedSearchTaskAndLocationFields(selectedFields);
		appRuntime.setSearchTaskAndLocationFieldsAlreadyUpdated(true);
	}

	private void loadStaticFields(List<SearchTaskAndLocationField> searchFields, Set<String> selectedFields) {
		// Until a selection has been saved, every static field shows as selected; afterwards each
		// is selected only if its key is in the stored set.
		boolean searchfieldsUpdated = appRuntime.isSearchTaskAndLocationFieldsAlreadyUpdated();

		searchFields.add(this.createSearchField("task.searchableLocationAlternativeIdColumn",
				context.getString(R.string.locationId), searchfieldsUpdated ? selectedFields
						.contains("task.searchableLocationAlternativeIdColumn") : true, false, 0));
		searchFields.add(this.createSearchField("task.searchableLocationDescriptionColumn",
				context.getString(R.string.locationDescription), searchfieldsUpdated ? selectedFields
						.contains("task.searchableLocationDescriptionColumn") : true, false, 0));
		searchFields.add(this.createSearchField("task.searchableLocationAddressColumn",
				context.getString(R.string.locationAddress), searchfieldsUpdated ? selectedFields
						.contains("task.searchableLocationAddressColumn") : true, false, 0));
		searchFields.add(this.createSearchField("task.searchableObservationColumn",
				context.getString(R.string.taskObservation), searchfieldsUpdated ? selectedFields
						.contains("task.searchableObservationColumn") : true, false, 0));
	}

	private void loadCustomFields(List<SearchTaskAndLocationField> searchFields, Set<String> selectedFields) {
		CustomField customField;
		int origin;
		String customFieldId;
		List<CustomField> customFields = customFieldService.retrieveCustomFieldsFromTaskAndLocationUsedAsCriteriaOnSearch();
		for (int i = 0; i < customFields.size(); ++i) {
			customField = customFields.get(i);
			customFieldId = String.valueOf(customField.getCentralId());
			// Custom fields have no default and are selected only when their suffixed ID, such as
			// "42_2" for location field 42, is stored.
			if (customField.getOwnerEntityType() == CustomFieldEntityType.TASK) {
				origin = 1;
			} else {
				origin = 2;
			}
			searchFields.add(this.createSearchField(customFieldId, customField.getDescription(),
					selectedFields.contains(customFieldId + "_" + origin), true, origin));
		}

	}

	private SearchTaskAndLocationField createSearchField(String fieldId, String fieldDescription, boolean selected,
			boolean isCustomField, int customFieldOrigin) {
		SearchTaskAndLocationField searchField = new SearchTaskAndLocationField();
		// Custom IDs get the origin suffix so they match the stored strings; static keys stay
		// plain and carry origin 0.
		searchField.setFieldId(isCustomField ? fieldId + "_" + customFieldOrigin : fieldId);
		searchField.setFieldDescription(fieldDescription);
		searchField.setCustomField(isCustomField);
		searchField.setSelected(selected);
		searchField.setCustomFieldOrigin(customFieldOrigin);
		return searchField;
	}

	public void storeBasicFields() {
		// Runs only before the first saved selection, seeding the four static keys so custom
		// fields start unselected; once the flag is set it does nothing.
		if (!appRuntime.isSearchTaskAndLocationFieldsAlreadyUpdated()) {
			Set<String> selectedfilterNames = new HashSet<String>(4);
			selectedfilterNames.add("task.searchableLocationAlternativeIdColumn");
			selectedfilterNames.add("task.searchableLocationDescriptionColumn");
			selectedfilterNames.add("task.searchableLocationAddressColumn");
			selectedfilterNames.add("task.searchableObservationColumn");
			appRuntime.setSelectedSearchTaskAndLocationFields(selectedfilterNames);
			appRuntime.setSearchTaskAndLocationFieldsAlreadyUpdated(true);
		}
	}

	public List<SearchTaskAndLocationField> getSelectedFields() {
		List<SearchTaskAndLocationField> searchTaskAndLocationFields = new ArrayList<SearchTaskAndLocationField>();
		SearchTaskAndLocationField searchTaskAndLocationField;
		String fieldIdAsStringWithCustomFieldOrigin;
		String[] fieldIdDetails;

		// In the old UI the stored selection is ignored and the four static fields are returned;
		// since an empty set is passed, their selected flag is true only while no selection has
		// been saved.
		if (featureToggle.isOldUIVersion()) {
			loadStaticFields(searchTaskAndLocationFields, new HashSet<String>());
		} else {
			Set<String> selectedFields = appRuntime.getSelectedSearchTaskAndLocationFields();
			for (Iterator<String> iterator = selectedFields.iterator(); iterator.hasNext();) {
				fieldIdAsStringWithCustomFieldOrigin = iterator.next();
				// A stored "42_1" splits into "42" and "1" and becomes custom field 42 with origin
				// 1; static keys contain no underscore and come back as one part with origin 0.
				fieldIdDetails = this.getFieldIdWithOrigin(fieldIdAsStringWithCustomFieldOrigin);
				searchTaskAndLocationField = new SearchTaskAndLocationField();
				searchTaskAndLocationField.setFieldId(fieldIdDetails[0]);
				searchTaskAndLocationField.setCustomField(fieldIdDetails.length == 2);
				if (fieldIdDetails.length == 2) {
					searchTaskAndLocationField.setCustomFieldOrigin(Integer.valueOf(fieldIdDetails[1]));
				} else {
					searchTaskAndLocationField.setCustomFieldOrigin(0);
				}
				searchTaskAndLocationFields.add(searchTaskAndLocationField);
			}
		}

		return searchTaskAndLocationFields;
	}

	private String[] getFieldIdWithOrigin(String fieldIdAsStringWithCustomFieldOrigin) {
		// An ID with more than one underscore splits into over two parts and is then handled as a
		// non-custom field using only the first part.
		if (fieldIdAsStringWithCustomFieldOrigin.contains("_")) {
			return fieldIdAsStringWithCustomFieldOrigin.split("_");
		} else {
			return new String[] { fieldIdAsStringWithCustomFieldOrigin };
		}
	}

	public void removeTaskOrLocationCustomFieldsFromSearchCriteria(List<CustomField> removedCustomFields) {

		// An empty list leaves the stored selection untouched and writes nothing back.
		if (removedCustomFields.size() > 0) {
			CustomField customField;
			List<String> removedfieldIdsAsStringWithCustomFieldOrigin = new ArrayList<String>();
			for (int i = 0; i < removedCustomFields.size(); ++i) {
				customField = removedCustomFields.get(i);
				if (customField.getOwnerEntityType() == CustomFieldEntityType.TASK) {
					// Keys are rebuilt in the same centralId_origin format used when saving, so
					// only matching stored entries are removed and static keys are never affected.
					removedfieldIdsAsStringWithCustomFieldOrigin.add(customField.getCentralId() + "_1");
				} else {
					removedfieldIdsAsStringWithCustomFieldOrigin.add(customField.getCentralId() + "_2");
				}
			}

			Set<String> selectedFields = appRuntime.getSelectedSearchTaskAndLocationFields();
			String fieldIdAsStringWithCustomFieldOrigin;
			for (Iterator<String> iterator = removedfieldIdsAsStringWithCustomFieldOrigin.iterator(); iterator
					.hasNext();) {
				fieldIdAsStringWithCustomFieldOrigin = iterator.next();
				if (selectedFields.contains(fieldIdAsStringWithCustomFieldOrigin)) {
					selectedFields.remove(fieldIdAsStringWithCustomFieldOrigin);
				}
			}
			appRuntime.setSelectedSearchTaskAndLocationFields(selectedFields);
		}
	}
}
