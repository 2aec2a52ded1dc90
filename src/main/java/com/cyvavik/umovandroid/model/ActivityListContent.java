/*
 * Turns source rows into a list of display elements, each holding an id, a key value, the values
 * of the fields chosen for display and an optional sort value. One constructor reads
 * CustomEntityEntry rows through CustomEntityEntryService. It asks the ListDataSource which field
 * is the key, which fields to show and which field is the order column. The other constructor
 * copies SimpleModel items out of a ListableObject, and toListableObject turns the elements back
 * into SimpleModel items.
 */
package com.cyvavik.umovandroid.model;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.lib.vo.CustomEntity;
import com.cyvavik.umovandroid.lib.vo.CustomEntityEntry;
import com.cyvavik.umovandroid.lib.vo.ListableObject;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.listdatasource.ListDataSource;
import com.cyvavik.umovandroid.service.CustomEntityEntryService;

import java.util.ArrayList;
import java.util.List;

public class ActivityListContent {
	
	private List<ActivityListContentElement> elements = new ArrayList<ActivityListContentElement>();
	private List<String> fieldsNamesToShow = new ArrayList<String>();
	private CustomEntityEntryService entryService;

	public ActivityListContent() {
		
	}
	
	/**
	 * Entries whose key value is null, empty or only whitespace are skipped. fieldsNamesToShow is
	 * filled only when at least one element was built, so an empty result keeps the empty default
	 * list.
	 */
	public ActivityListContent(Context context, CustomEntity customEntity, List<CustomEntityEntry> entries, ListDataSource listDataSource) {
		
		entryService = new CustomEntityEntryService(context);
		
		if(entries != null && !entries.isEmpty()) {
			
			for(int i = 0; i < entries.size(); i++) {
				CustomEntityEntry entry = entries.get(i);
				
				String internalValue = entryService.
						getEntryValueToFieldIdentifier(listDataSource.getInternalValueField(), entry);
				
				String[] fieldsIds = listDataSource.getFieldsIdsToShow();
								
				// Values are kept in the order of getFieldsIdsToShow, so position n of
				// externalValuesList belongs to the nth shown field.
				List<String> externalValuesList = new ArrayList<String>(fieldsIds.length);
				
				String orderColumnValue = "";
				
				for (String fieldIdentifier : fieldsIds) {

					String property = entryService.
							getEntryValueToFieldIdentifier(fieldIdentifier, entry);

					externalValuesList.add(property);

					// When several shown fields match the order column, ignoring case, the last
					// match wins. With no match the sort value stays "".
					if (listDataSource.hasOrderColumn()) {
						if (listDataSource.getOrderColumn()
								.equalsIgnoreCase(fieldIdentifier)) {
							orderColumnValue = property;
						}
					}

				}

				// Trimming before the second emptiness check drops whitespace-only keys: "  "
				// trims to "" and is skipped, while " A12 " is kept as "A12".
				if(!TextUtils.isEmpty(internalValue)){
					internalValue = internalValue.trim();
				}

				if(!TextUtils.isEmpty(internalValue)) {
					buildActivityListContentElement(entry, internalValue,
							orderColumnValue, externalValuesList);
				}
			}
			
			if(getElements() != null && !getElements().isEmpty()) {
				setFieldsNamesToShow(listDataSource.getFieldsNamesToShow(context, customEntity));
			}

		}	
	}
	
	/**
	 * Copies items by index up to the size of getListValues, reading each through list.get(i).
	 * Nothing is copied unless both the value list and the identifier list are non-empty, and the
	 * order column value is always "". A null list leaves elements as the empty default.
	 */
	public ActivityListContent(ListableObject list) {
		if(list != null) {
			setElements(new ArrayList<ActivityListContentElement>());
			
			if(list.getListValues() != null && !list.getListValues().isEmpty() &&
					list.getListIdentifiers() != null && !list.getListIdentifiers().isEmpty()) {
				
				for(int i = 0; i < list.getListValues().size(); i++) {
					
					SimpleModel model = list.get(i);
					
					ActivityListContentElement element = new ActivityListContentElement();
					
					element.setInternalValue(model.getInternalValue());
					element.setExternalValue(model.getExternalValue());
					element.setId(model.getId());
					element.setOrderColumnValue("");
					element.setExternalValuesList(model.getExternalValuesList());
					getElements().add(element);
				}
			}
		}
	}
	
	/**
	 * The trimmed key becomes the alternative id and the first shown value becomes the external
	 * value. getFieldsIdsToShow must therefore return at least one id, or get(0) throws
	 * IndexOutOfBoundsException.
	 */
	private void buildActivityListContentElement(CustomEntityEntry entry,
			String internalValue, String orderColumnValue, List<String> externalValuesList) {
		ActivityListContentElement element = new ActivityListContentElement();
		
		element.setId(entry.getId());
		element.setAlternativeId(internalValue);
		element.setExternalValue(externalValuesList.get(0));
		element.setOrderColumnValue(orderColumnValue);
		element.setExternalValuesList(externalValuesList);
		getElements().add(element);
	}
	
	/**
	 * Copies id, alternative id, description, order column value and the external values list into
	 * each SimpleModel. Internal and external values are not set on the models. An empty
	 * ListableObject is returned when there are no elements.
	 */
	public ListableObject toListableObject() {
		ListableObject listableObject = new ListableObject();
		List<ActivityListContentElement> elements = getElements();
		if(elements != null && !elements.isEmpty()) {
			for(ActivityListContentElement element : elements) {
				SimpleModel model = new SimpleModel();
				model.setId(element.getId());
				model.setAlternativeId(element.getAlternativeId());
				model.setDescription(element.getDescription());
				model.setOrderColumnValue(element.getOrderColumnValue());
				model.setExternalValuesList(element.getExternalValuesList());
				listableObject.add(model);
			}
		}
		return listableObject;
	}
	
	public List<ActivityListContentElement> getElements() {
		return elements;
	}

	public void setElements(List<ActivityListContentElement> elements) {
		this.elements = elements;
	}

	public List<String> getFieldsNamesToShow() {
		return fieldsNamesToShow;
	}

	public void setFieldsNamesToShow(List<String> fieldsNamesToShow) {
		this.fieldsNamesToShow = fieldsNamesToShow;
	}
}
