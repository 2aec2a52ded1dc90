/*
 * Base for list field data sources. Subclasses supply getData and getCustomEntityId, and the base
 * caches the first getData result until it is cleared or refreshed. It also holds the args vector,
 * the list field id and an optional order column. Index 1 of the args names the internal value
 * field, and index 2 holds the space-separated external fields. Their number decides whether the
 * list is shown as a grid.
 */
package com.cyvavik.umovandroid.listdatasource;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.lib.vo.CustomEntity;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.ListableObject;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.model.ActivityListContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public abstract class ListDataSource {
	/**
	 * Null means not loaded yet. If getData returns null, nothing is cached and each later call
	 * runs getData again.
	 */
	private ActivityListContent bufferedData;
	private Vector args;
	private long listFieldId;
    private String orderColumn;

	public abstract ActivityListContent getData();

	public ActivityListContent getBufferedData() {
		if (bufferedData == null)
			bufferedData = getData();
		
		return bufferedData;
	}
	
	public void clearBufferedData(){
		bufferedData = null; 
	}	

	public void forceRefreshBufferedData(){
		clearBufferedData();
		getBufferedData();
	}

	public boolean hasData(){
		ActivityListContent listContent = getBufferedData();
		
		// False for null content or for no elements; the call loads the data if it is not cached.
		return !(listContent == null || listContent.getElements().size() <= 0); 
	}	

	/* important! these methods are necessary for some ListDataSources */
	public Vector getArgs() {
		return args;
	}

	public void setArgs(Vector args) {
		this.args = args;
	}
	
	public long getListFieldId() {
		return listFieldId;
	}

	public void setListFieldId(long listFieldId) {
		this.listFieldId = listFieldId;
	}
	
	public abstract long getCustomEntityId();

	public String getInternalValueField() {
		String internalValue = "";
		
		// Empty when fewer than two args exist or when args are not set.
		if (getArgs() != null && getArgs().size() >= 2)
			internalValue = (String) getArgs().elementAt(1);
			
		return internalValue;
	}
	
	public String getExternalValueField() {
		String externalValue = "";
		
		if (getArgs() != null && getArgs().size() >= 3)
			externalValue = (String) getArgs().elementAt(2);
		
		return externalValue;
	}
	
	public String[] getFieldsIdsToShow(){
		String[] externalValuesFields;

		// Empty gives a single empty entry, so the length stays 1 and the list is not shown as a
		// grid.
		if(TextUtils.isEmpty(getExternalValueField()))
			externalValuesFields = new String[]{""};
		else
			externalValuesFields = getExternalValueField().split(" ");

		return externalValuesFields;
	}
	
	public boolean mustShowListAsGrid(){
		return getFieldsIdsToShow().length > 1;
	}	
	
	public List<String> getFieldsNamesToShow(Context context, CustomEntity customEntity){
		String[] fieldsIdsToShow = getFieldsIdsToShow();
		List<String> fieldsNames = new ArrayList<String>();

		for(String fieldId : fieldsIdsToShow){
			// "description" and "alternativeId" get localized labels. Any other id is looked up
			// among the entity's custom fields, and an unknown id adds "".
			if(fieldId.equals("description"))
				fieldsNames.add(context.getResources().getString(R.string.description));
			else if (fieldId.equals("alternativeId"))
				fieldsNames.add(context.getResources().getString(R.string.alternativeId));
			else {
				CustomField customField = (CustomField) customEntity.getCustomFields().get(fieldId);
				fieldsNames.add(customField == null ? "" : customField.getDescription());
			}
		}

		return fieldsNames;
	}

    public SimpleModel getFirstElementWhenUniqueListHasOneElement() {
        // The buffered data must not be null. The element is returned only when exactly one
        // identifier exists.
        ListableObject listableObject = getBufferedData().toListableObject();

        if( listableObject.getListIdentifiers().size() == 1) {
            return listableObject.get(0);
        }else {
            return null;
        }
    }

    public String getOrderColumn() {
        return orderColumn;
    }

    public void setOrderColumn(String orderColumn) {
        this.orderColumn = orderColumn;
    }

    public boolean hasOrderColumn(){
        // False for null or empty.
        return !TextUtils.isEmpty(orderColumn);
    }
}
