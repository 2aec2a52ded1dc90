package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.lib.vo.CustomEntity;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.CustomEntityService;

/**
 * <p>Class for extraction of custom entity data. The term extraction is
 * both the translation of the rules coming from the fail to the internal representations
 * of the application as the insertion of the data in the database. This class
 * removes the stored custom entity with its dependencies and inserts it again
 * unless it was deleted.</p>
 *
 */
public class CustomEntityExtractor extends EntityExtractor {

	/** CustomEntityService. */
	private CustomEntityService customEntityService;
	
	/**
	 * <p>Default constructor for CustomEntityExtractor.java.</p>
	 */
	public CustomEntityExtractor(Context context) {
		customEntityService = new CustomEntityService(context);
	}
	
	/**
	 * <p>Method returns the CustomEntityService.java.</p>
	 *
	 * @return the service.
	 */
	public CrudService getService() {
		return customEntityService;
	}

	/**
	 * <p>Method responsible for custom entity extraction, insert custom entity in the database.</p>
	 * 
	 * @return void
	 */
	public void extractRecord(RecordData record) {
		
		CustomEntity customEntity = new CustomEntity();
		customEntity.setId(record.getNextLong());
		customEntity.setDescription(record.getNextString());
		customEntity.setCustomFieldsAsString(record.getNextString());
		customEntity.setDelete(record.getNextBooleanAs1Or0());
		
		// Every record first removes the stored entity and its dependencies. An update is
		// therefore a full replace, and a deleted entity leaves nothing behind.
		customEntityService.deleteSelfAndYourDependencies(customEntity);
		
		// Only entities without the delete flag are inserted again.
		if(!customEntity.isDelete()){
			this.customEntityService.create(customEntity);
		}
	}

	/**
	 * Replaces the service built in the constructor, and every later record uses the one given
	 * here.
	 */
	public void setMockCustomEntityService(CustomEntityService mockCustomEntityService) {
		this.customEntityService = mockCustomEntityService;
	}
}
