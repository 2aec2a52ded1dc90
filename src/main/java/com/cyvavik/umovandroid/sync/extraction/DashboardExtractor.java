package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.Dashboard;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.DashboardService;

import java.util.HashSet;

/**
 * <p>
 * Class for extraction of Dashboard data. The term extraction is both the
 * translation of the rules coming from the fail to the internal representations
 * of the application as the insertion of the data in the database. Currently
 * this class performs insert and update operations of the data synchronized.
 * </p>
 * 
 */
public class DashboardExtractor extends EntityExtractor {

	/** Dashboard service object. */
	private DashboardService dashboardService;

	/** Ids of sincronized entities */
	private HashSet<Long> ids;

	/**
	 * <p>
	 * Default constructor for DashboardExtractor.java.
	 * </p>
	 */
	public DashboardExtractor(Context context) {
		dashboardService = new DashboardService(context);
	}

	/**
	 * <p>
	 * Method returns the Service.java.
	 * </p>
	 * 
	 * @return the service.
	 */
	public CrudService getService() {
		return dashboardService;
	}
	
	/**
	 * <p>
	 * Method called on start of Dashboard extraction, retrive ids
	 * </p>
	 * 
	 * @return void
	 */
	@Override
	public void onExtractBegin() {
		// The ids are loaded once per extraction. extractRecord relies on this set, so
		// onExtractBegin must run first.
		ids = dashboardService.retrieveAllIds();
	}

	/**
	 * <p>
	 * Method responsible for Dashboard extraction, insert Dashboard data in the
	 * database.
	 * </p>
	 * 
	 * @return void
	 */
	public void extractRecord(RecordData record) {

		Dashboard dashboard = new Dashboard();
		dashboard.setId(record.getNextLong());
		dashboard.setDescription(record.getNextString());
		dashboard.setType(record.getNextInt());
		dashboard.setUrl(record.getNextString());

		// The fifth field is the delete flag. Deleted dashboards are only queued by id.
		if(record.getNextBooleanAs1Or0()){
			super.addIdToBeDeleted(dashboard.getId());
		}else{
			this.createOrUpdate(dashboard);
		}
	}
	
	private void createOrUpdate(Dashboard dashboard) {
		// The id is added after create, so the same dashboard appearing twice in one sync is
		// updated the second time.
		if(ids.contains(dashboard.getId())){
			this.dashboardService.update(dashboard);
		}else{
			ids.add(dashboard.getId());
			this.dashboardService.create(dashboard);
		}
	}
	
}
