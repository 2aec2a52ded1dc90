package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.type.CustomFieldFunctionType;
import com.cyvavik.umovandroid.lib.type.CustomFieldStructuralFunctionType;
import com.cyvavik.umovandroid.lib.type.CustomFieldSubType;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.CustomFieldService;
import com.cyvavik.umovandroid.service.CustomFieldValueService;
import com.cyvavik.umovandroid.service.SearchTaskAndLocationFieldsService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * <p>
 * Class for extraction of custom field data. The term extraction is both the
 * translation of the rules coming from the fail to the internal representations
 * of the application as the insertion of the data in the database. This class
 * inserts new custom fields, updates known ones and removes the inactive ones.
 * </p>
 * 
 */
public class CustomFieldExtractor extends EntityExtractor {

	/** CustomFieldService */
	private CustomFieldService customFieldService;

	/** Ids of sincronized entities */
	private HashSet<Long> ids;
	
	/** The CustomFieldValueService. */
	private CustomFieldValueService customFieldValueService;
	
	/** The SearchTaskAndLocationFieldsService. */
	private SearchTaskAndLocationFieldsService searchTaskAndLocationFieldsService;
	
	/**
	 * List with all Custom Field from Task and Location to be checked later to delete if need.
	 */
	private List<CustomField> customFieldsFromTaskOrLocationDisablesOrNotShowAsSearchCriteria;
	
	/**
	 * <p>
	 * Default constructor for CustomFieldExtractor.java.
	 * </p>
	 */
	public CustomFieldExtractor(Context context) {
		customFieldService = new CustomFieldService(context);
		customFieldValueService = new CustomFieldValueService(context);
		searchTaskAndLocationFieldsService = new SearchTaskAndLocationFieldsService(context);
		// The list starts empty and is filled across all records. It is handed over once, in
		// onExtractEnd.
		this.customFieldsFromTaskOrLocationDisablesOrNotShowAsSearchCriteria = new ArrayList<CustomField>();
	}

	/**
	 * <p>
	 * Method returns the CustomFieldService.java.
	 * </p>
	 * 
	 * @return the service.
	 */
	public CrudService getService() {
		return customFieldService;
	}

	/**
	 * <p>
	 * Method called on start of custom fields extraction, retrive ids
	 * </p>
	 * 
	 * @return void
	 */
	@Override
	public void onExtractBegin() {
		// The ids are loaded once per extraction, keyed by central id. onExtractBegin must run
		// before extractRecord.
		ids = customFieldService.retrieveAllIds();
	}

	/**
	 * <p>
	 * Method responsible for custom fields extraction, insert
	 * new custom fields in the database.
	 * </p>
	 * 
	 * 
	 * @return void
	 */
	public void extractRecord(RecordData record) {

		// Fields are read in record order, so adding, removing or reordering one read shifts every
		// later one.
		CustomField customField = new CustomField();
		customField.setCentralId(record.getNextLong());
		customField.setDescription(record.getNextString());
		customField.setType(record.getNextString());
		customField.setAllowedToView(record.getNextBooleanAs1Or0());
		customField.setOwnerEntityType(CustomFieldEntityType.parseByIdentifier(record.getNextInt()));
		customField.setCustomEntityId(record.getNextLong());
		customField.setDisplayOrder(record.getNextInt());
		customField.setInternalListField(record.getNextString());
		customField.setExternalListField(record.getNextString());
		customField.setDefaultValue(record.getNextString());
		customField.setAlternativeId(record.getNextString());
		customField.setMandatory(record.getNextBooleanAs1Or0());
		customField.setSize(record.getNextInt());
		customField.setStructural(record.getNextBooleanAs1Or0());
		customField.setStructuralFunction(CustomFieldStructuralFunctionType.parseByIdentifier(record.getNextString()));
		customField.setFunction(CustomFieldFunctionType.parseByIdentifier(record.getNextString()));
		customField.setActive(record.getNextBooleanAs1Or0());
		customField.setEditable(record.getNextBooleanAs1Or0());
		customField.setSubType(CustomFieldSubType.parseByIdentifier(record.getNextString()));
		customField.setShowAsSearchCriteria(record.getNextBooleanAs1Or0());


		// This runs before the active check, so inactive fields are collected as well as active
		// ones hidden from search.
		addOnCustomFieldsFromTaskOrLocationDisablesOrNotShowAsSearchCriteria(customField);
		
		if(customField.isActive()){
			createOrUpdate(customField);
		}else{
			// Inactive fields are queued by central id, and their values are removed at the end of
			// the extraction.
			super.addIdToBeDeleted(customField.getCentralId());
		}
	}
	
	private void addOnCustomFieldsFromTaskOrLocationDisablesOrNotShowAsSearchCriteria(CustomField customField) {
		// Only TASK and LOCATION fields qualify. A field of any other owner type is never
		// collected, whatever its flags.
		if((customField.getOwnerEntityType() == CustomFieldEntityType.TASK || customField.getOwnerEntityType() == CustomFieldEntityType.LOCATION)
			&& (!customField.isActive() || !customField.isShowAsSearchCriteria())){
			
			this.customFieldsFromTaskOrLocationDisablesOrNotShowAsSearchCriteria.add(customField);
		}
	}

	private void createOrUpdate(CustomField customField) {
		// Adding the central id after create turns a repeated field in the same sync into an
		// update.
		if(ids.contains(customField.getCentralId())){
			this.customFieldService.update(customField);
		}else{
			ids.add(customField.getCentralId());
			this.customFieldService.create(customField);
		}
	}
	
	@Override
	public void onExtractEnd() {
		super.onExtractEnd();
		
		if (super.getIdsToBeDeleted().size()>0){
			// Values are deleted by custom field id, so every value of an inactive field goes,
			// whatever record it belongs to.
			this.customFieldValueService.deleteByCustomFieldIdIn(super.getIdsToBeDeleted());
		}
		
		// This is called even when no field was collected.
		this.searchTaskAndLocationFieldsService.removeTaskOrLocationCustomFieldsFromSearchCriteria(this.customFieldsFromTaskOrLocationDisablesOrNotShowAsSearchCriteria);
	}
}
