package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.CustomFieldValueService;

import java.util.HashSet;
import java.util.List;

/**
 * <p>Class for extraction of Custom Field data. The term extraction is
 * both the translation of the rules coming from the fail to the internal representations
 * of the application as the insertion of the data in the database.</p>
 *
 */
public class CustomFieldValueExtractor extends EntityExtractor {

	/** CustomFieldValueService. */
	private CustomFieldValueService customFieldValueService;
	
	/** Ids of sincronized entities */
	private HashSet<Long> ids;
	
	/** List with all ordered CustomFieldValues with CustomFieldId and RecordId to retrieve later from memory list. */
	private List<CustomFieldValue> customFieldValuesWithCustomFieldIdAndRecordId;
	
	/** Object to insert only CustomFieldValue of multivalued Custom Fields, for not instantiating a new object in each
	 * iteration, therefore it's best for performance. */
	private CustomFieldValue customFieldValueToInsertMultivaluedCustomField;
	
	/**
	 * <p>Default constructor for CustomFieldValueExtractor.java.</p>
	 */
	public CustomFieldValueExtractor(Context context) {
		this.customFieldValueService = new CustomFieldValueService(context);
		customFieldValueToInsertMultivaluedCustomField = new CustomFieldValue();
	}
	
	/**
	 * <p>Method returns the CustomFieldValueService.java.</p>
	 *
	 * @return the service.
	 */
	public CrudService getService() {
		return customFieldValueService;
	}

	
	/**
	 * <p>
	 * Method called on start of Custom Field value extraction, retrieve ids 
	 * </p>
	 * 
	 * @return void
	 */
	@Override
	public void onExtractBegin() {
		this.ids = this.customFieldValueService.retrieveAllIds();
		// Both are snapshots taken once. The pair list is not updated when values are created
		// during this extraction.
		this.customFieldValuesWithCustomFieldIdAndRecordId = this.customFieldValueService.retrieveCustomFieldIdAndEntityIdAndCentralId();
	}
	
	/**
	 * <p>Method responsible for custom field extraction.</p>
	 * 
	 * @return void
	 */
	public void extractRecord(RecordData record) {
		
		CustomFieldValue customFieldValue = new CustomFieldValue();
		customFieldValue.setCustomFieldId(record.getNextLong());
		customFieldValue.setRecordId(record.getNextLong());
		
		String internalValue = record.getNextString();
		customFieldValue.setInternalValue(internalValue);
		
		customFieldValue.setEntityType(CustomFieldEntityType.parseByIdentifier(record.getNextInt()));
		customFieldValue.setCustomEntityId(record.getNextLong(0L));
		
		String externalValue = record.getNextString();
		customFieldValue.setExternalValue(externalValue);
		
		customFieldValue.setCentralId(record.getNextLong(0L));
		
		boolean deleted = record.getNextBooleanAs1Or0();
		boolean multivaluedCustomField = record.getNextBooleanAs1Or0();
		
		if(deleted){
			// Deleted values are queued by central id.
			super.addIdToBeDeleted(customFieldValue.getCentralId());
		}else{
			this.createOrUpdate(customFieldValue, multivaluedCustomField);
		}
	}

	private void createOrUpdate(CustomFieldValue customFieldValue, boolean multivaluedCustomField) {
		// Multivalued fields bypass the id checks and are rebuilt from the external value.
		if(multivaluedCustomField){
			this.extractValuesFromMultivaluedCustomField(customFieldValue);
		}else if(this.ids.contains(customFieldValue.getCentralId())){
			this.customFieldValueService.update(customFieldValue);
		}else if(isContainsCustomFieldValueByCustomFieldIdAndRecordId(customFieldValue)){
			this.customFieldValueService.updateByCustomFieldIdAndRecordId(customFieldValue);
		}else{
			this.ids.add(customFieldValue.getCentralId());
			this.customFieldValueService.create(customFieldValue);
		}
	}
	
	public void extractValuesFromMultivaluedCustomField(CustomFieldValue customFieldValue) {
		// Removing all existing values for the field and record first makes the result a
		// replacement. Without it, a resent record would add duplicate rows.
		this.customFieldValueService.deleteByCustomFieldIdAndRecordId
									(customFieldValue.getCustomFieldId(), customFieldValue.getRecordId());
		
		// Entries are split by », and each holds a central id, an internal value and an external
		// value split by «. For example, 5«A«Alpha»6«B«Beta inserts two rows, with central ids 5
		// and 6.
		String[] splitedExternalValues = customFieldValue.getExternalValue().split("»");
		
		for (String externalValue : splitedExternalValues) {
			
			// The shared object keeps the previous iteration's state, so the id is reset to 0
			// before each create.
			this.customFieldValueToInsertMultivaluedCustomField.setId(0L);
			customFieldValueToInsertMultivaluedCustomField.setCustomFieldId(customFieldValue.getCustomFieldId());
			customFieldValueToInsertMultivaluedCustomField.setEntityType(customFieldValue.getEntityType());
			customFieldValueToInsertMultivaluedCustomField.setRecordId(customFieldValue.getRecordId());
			customFieldValueToInsertMultivaluedCustomField.setCustomEntityId(customFieldValue.getCustomEntityId());
			
			String[] splittedValue = externalValue.split("«");
			// Entries without exactly three parts are skipped. A non-numeric first part makes
			// Long.valueOf throw NumberFormatException.
			if(splittedValue.length == 3){
				customFieldValueToInsertMultivaluedCustomField.setCentralId(Long.valueOf(splittedValue[0]));
				customFieldValueToInsertMultivaluedCustomField.setInternalValue(splittedValue[1]);
				customFieldValueToInsertMultivaluedCustomField.setExternalValue(splittedValue[2]);
				this.customFieldValueService.create(customFieldValueToInsertMultivaluedCustomField);	
			}
		}
	}
	
	/**
	 * This is a linear scan over the snapshot loaded in onExtractBegin. Only rows with a central
	 * id below zero match.
	 */
	private boolean isContainsCustomFieldValueByCustomFieldIdAndRecordId(CustomFieldValue customFieldValue){
		
		for (CustomFieldValue retrievedCustomFieldValue : this.customFieldValuesWithCustomFieldIdAndRecordId) {
			if(retrievedCustomFieldValue.getCustomFieldId() == customFieldValue.getCustomFieldId() && 
				retrievedCustomFieldValue.getRecordId() == customFieldValue.getRecordId() &&
				retrievedCustomFieldValue.getCentralId() < 0L){
			
				return true;
			}
		}
		
		return false;
	}
}
