package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.EnabledActivity;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.EnabledActivityService;

/**
 * <p>
 * Class for extraction of enabled activity data. The term extraction is both
 * the translation of the rules coming from the fail to the internal
 * representations of the application as the insertion of the data in the
 * database. Currently this class only performs insertion operation as data come
 * synchronized since empty Database.
 * </p>
 * 
 */
public class EnabledActivityExtractor extends EntityExtractor {

	/** EnabledActivity */
	private EnabledActivityService enabledActivityService;

	/**
	 * <p>
	 * Default constructor for EnabledActivityExtractor.java.
	 * </p>
	 */
	public EnabledActivityExtractor(Context context) {
		enabledActivityService = new EnabledActivityService(context);
	}

	/**
	 * <p>
	 * Method returns the Service.java.
	 * </p>
	 * 
	 * @return the service.
	 */
	public CrudService getService() {
		return enabledActivityService;
	}
	
	/**
	 * <p>
	 * Method called on start of enabled activity extraction, delete all 
	 * </p>
	 * 
	 * @return void
	 */
	@Override
	public void onExtractBegin() {
		// Every sync replaces the whole table. Activities absent from the received records do not
		// survive, and records are only inserted, never updated.
		this.enabledActivityService.deleteAll();
	}

	/**
	 * <p>
	 * Method responsible for enabled activity extraction, insert enabled activity
	 * data in the database.
	 * </p>
	 * 
	 * @return void
	 */
	public void extractRecord(RecordData record) {

		EnabledActivity enabledActivity = new EnabledActivity();
		enabledActivity.setId(record.getNextLong());
		enabledActivity.setDescription(record.getNextString());

		// No existence check is done here. This relies on the table having been emptied in
		// onExtractBegin.
		this.enabledActivityService.create(enabledActivity);
	}
}
