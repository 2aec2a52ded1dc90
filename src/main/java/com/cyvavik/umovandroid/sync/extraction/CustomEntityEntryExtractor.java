package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.vo.CustomEntityEntry;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.CustomEntityEntryService;
import com.cyvavik.umovandroid.service.CustomFieldValueService;

import java.util.HashSet;

/**
 * <p>Class for extraction of custom entity entry data. The term extraction is
 * both the translation of the rules coming from the fail to the internal representations
 * of the application as the insertion of the data in the database. This class
 * inserts new entries, updates known ones and removes the deleted ones.</p>
 *
 */
public class CustomEntityEntryExtractor extends EntityExtractor {

	/** CustomEntityEntryService */
	private CustomEntityEntryService customEntityEntryService;
	
	/** The CustomFieldValueService. */
	private CustomFieldValueService customFieldValueService;
	
	/** Ids of sincronized entities */
	private HashSet<Long> ids;
	
	/**
	 * <p>Default constructor for CustomEntityEntryExtractor.java.</p>
	 */
	public CustomEntityEntryExtractor(Context context) {
		// The service is built here. onExtractBegin must still run before the first record,
		// because it fills the id set.
		customEntityEntryService = new CustomEntityEntryService(context);
		customFieldValueService = new CustomFieldValueService(context);
	}
	
	/**
	 * <p>Method returns the CustomEntityEntryService.java.</p>
	 *
	 * @return the service.
	 */
	public CrudService getService() {
		return customEntityEntryService;
	}

	
	/**
	 * <p>
	 * Method called on start of custom entity entry extraction, retrive ids 
	 * </p>
	 * 
	 * @return void
	 */
	@Override
	public void onExtractBegin() {
		// The ids are loaded once per extraction. extractRecord relies on this set, so calling it
		// before onExtractBegin fails.
		ids = customEntityEntryService.retrieveAllIds();
	}
	
	/**
	 * <p>Method responsible for custom entity entry extraction, inserts or updates the custom entity entry
	 * in the database, or marks it to be deleted.</p>
	 * 
	 * 
	 * @return void
	 */
	public void extractRecord(RecordData record) {
		
		CustomEntityEntry customEntityEntry = new CustomEntityEntry();
		customEntityEntry.setCustomEntityId(record.getNextLong());
		customEntityEntry.setId(record.getNextLong());
		customEntityEntry.setDescription(record.getNextString());
		customEntityEntry.setAlternativeId(record.getNextString());
		
		// The custom fields column is not used here, but skipping it keeps the delete flag read
		// from its own position.
		record.skip();//Custom Fields of Object
		
		customEntityEntry.setDelete(record.getNextBooleanAs1Or0());
		
		if(customEntityEntry.isDelete()){
			// Deleted entries are only queued here. Nothing is removed until the extraction ends.
			super.addIdToBeDeleted(customEntityEntry.getId());
		}else{
			  createOrUpdate(customEntityEntry);
		  }
	}
	
	private void createOrUpdate(CustomEntityEntry customEntityEntry) {
		// An id created earlier in this sync is already in the set, so a repeated record becomes
		// an update instead of a second create.
		if(ids.contains(customEntityEntry.getId())){
			this.customEntityEntryService.update(customEntityEntry);
		}else{
			ids.add(customEntityEntry.getId());
			this.customEntityEntryService.create(customEntityEntry);
		}
	}
	
	@Override
	public void onExtractEnd() {
		super.onExtractEnd();
		
		// The guard avoids a delete call with an empty id list. Values are matched by the
		// CUSTOM_ENTITY owner type and the queued entry ids.
		if (super.getIdsToBeDeleted().size()>0){
			this.customFieldValueService.deleteByEntityTypeAndRecordIdIn(CustomFieldEntityType.CUSTOM_ENTITY, super.getIdsToBeDeleted());
		}
	}
}
