/*
 * Stores and manages geoposition history records for an activity, keyed by the activity
 * historical's identifier, on top of a generic CRUD service backed by GeoPositionHistoricalDAO.
 * Whether an activity needs a GPS capture is decided by looking up its activity task's captureGps
 * flag. Every capture request, at start or after finish, first cancels any running requester for
 * the activity and deletes its stored record. It then hands the removed record to
 * TraveledDistanceService and starts a high-accuracy request. New records get location and phone
 * flags in createNewHistorical and get date, hour and battery level only when saved through
 * createAndUpdateDateAndHour.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.GeoPositionHistoricalDAO;
import com.cyvavik.umovandroid.geoposition.ActivityGeoPositionRequesterRetryAfterFinish;
import com.cyvavik.umovandroid.geoposition.ActivityTaskGeoPositionRequester;
import com.cyvavik.umovandroid.geoposition.GeoPositionRequester;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.GeoPositionHistorical;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskIdChange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GeoPositionHistoricalService extends CrudService<GeoPositionHistorical>{
	/**
	 * Same DAO instance that was passed to the superclass, cast so DAO-specific queries and bulk
	 * updates can be called directly.
	 */
	private GeoPositionHistoricalDAO geoPositionHistoricalDao;
	private PhoneParametersService phoneParametersService;
	private TraveledDistanceService traveledDistanceService;
	
	public GeoPositionHistoricalService(Context context) {
		super(new GeoPositionHistoricalDAO(context));
		geoPositionHistoricalDao = (GeoPositionHistoricalDAO) getDAO();
		phoneParametersService = new PhoneParametersService(context);
		traveledDistanceService = new TraveledDistanceService(context);
	}

	
	public DataResult<GeoPositionHistorical> changeTaskIds(List<TaskIdChange> list)
	{
		// Starts as a success with an empty message and null payload, so an empty list returns
		// success. Each change then builds a new result from the previous one and the DAO's
		// replacement result.
		DataResult<GeoPositionHistorical> result = new DataResult<GeoPositionHistorical>(true, "", null);
		
		for(TaskIdChange taskIdChange : list)
		{
			result = new DataResult<GeoPositionHistorical>(result, geoPositionHistoricalDao.replaceTaskIdWithCentralId(
				taskIdChange.getCurrentId(), taskIdChange.getNewId()));
		}
		
		return result;
	}
	
	public boolean thereIsValidGeocoordinatesForActivity(ActivityHistorical activityHistorical)
	{
		// True when the DAO counts at least one record for this identifier that it treats as
		// valid, e.g. a count of 0 gives false.
		int count = geoPositionHistoricalDao.getValidCoordinatesCountByIdentifier(
    			activityHistorical.getIdentifier());
		return count > 0;
	}
	
	public boolean mustRequestGeoPositionWhenActivityTaskStarts(ActivityHistorical activityHistorical)
	{
		ActivityTaskService ats = new ServiceProvider(getContext()).getService(ActivityTaskService.class);
		ActivityTask filterActivityTask = new ActivityTask();
		filterActivityTask.setId(activityHistorical.getActivityId());
		DataResult<ActivityTask> rat = ats.retrieve(filterActivityTask);
		// If the activity task lookup fails or finds nothing, capture is treated as not required,
		// so no request is made and isGpsCompleteForActivity reports true.
		return rat.isOkAndNotEmpty() ? rat.getQueryResult().get(0).isCaptureGps() : false;
	}
	
	public boolean isGpsCompleteForActivity(ActivityHistorical activityHistorical)
	{
		// When capture is not required, GPS counts as complete whatever records exist.
		if(mustRequestGeoPositionWhenActivityTaskStarts(activityHistorical))
			return thereIsValidGeocoordinatesForActivity(activityHistorical);
		else return true;
	}
	
	public GeoPositionHistorical createNewHistorical(Task task,
			ActivityHistorical activityHistorical, int wayOfSend) {
		// Latitude and longitude come from the task's stored location through LocationService.
		// Device flags are stored as 1 or 0, and date, hour and battery level stay unset until the
		// record is saved.
		LocationService locationService = getServiceProvider().getService(LocationService.class);
		GeoPositionHistorical geoPositionHistorical = new GeoPositionHistorical();
		geoPositionHistorical.setIdentifier(activityHistorical.getIdentifier());
		geoPositionHistorical.setAction(wayOfSend);
		geoPositionHistorical.setActivityTaskId(activityHistorical.getActivityId());
		geoPositionHistorical.setTaskId(task.getId());
		geoPositionHistorical.setLocationLatitude(locationService.getLocationLatitude(task.getLocation()));
		geoPositionHistorical.setLocationLongitude(locationService.getLocationLongitude(task.getLocation()));
		geoPositionHistorical.setObservation("");
		geoPositionHistorical.setHasGPS(phoneParametersService.hasGPS() ? 1:0);
		geoPositionHistorical.setGpsEnabled(phoneParametersService.isGPSEnabled() ? 1:0);
		geoPositionHistorical.setNetworkEnabled(phoneParametersService.isNetworkEnabled() ? 1:0);
		geoPositionHistorical.setNumberOfRetries(getTotalNumberOfRetries(activityHistorical));
		return  geoPositionHistorical;
	}
	
	private int getTotalNumberOfRetries(ActivityHistorical activityHistorical) {
		// Stored count includes the first attempt, e.g. a gpsRetryCount of 2 is recorded as 3
		// tries.
		return activityHistorical.getGpsRetryCount()+1;
	}


	public DataResult<GeoPositionHistorical> createAndUpdateDateAndHour(GeoPositionHistorical geoPositionHistorical) {

		//Setting date and hour now that record is ready to be saved
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd");
	    // Both strings come from the same Date so date and hour agree, in the device's default
	    // time zone, e.g. 14:05:09 becomes "140509".
	    SimpleDateFormat sdfHour = new SimpleDateFormat("HHmmss");
	    Date now = new Date();
		geoPositionHistorical.setDate(sdfDate.format(now));
		geoPositionHistorical.setHour(sdfHour.format(now));
		geoPositionHistorical.setPhoneBatteryLevel(phoneParametersService.retrievePhoneBateryLevel());
		
		return create(geoPositionHistorical);		
	}


	public List<GeoPositionHistorical> retrieveUniqueHistoricalsToSend() {
		// Keeps the first record for each key in the order the DAO returns them, e.g. keys A, B, A
		// yield the records for A and B only.
		List<GeoPositionHistorical> historicals = geoPositionHistoricalDao.retrieveHistoricalsToSend().getQueryResult();
		List<GeoPositionHistorical> uniqueHistoricals = new ArrayList<GeoPositionHistorical>();
		Set<String> keys = new HashSet<String>();
		for(GeoPositionHistorical historical: historicals) {			
			if (!keys.contains(historical.getKey())) {
				uniqueHistoricals.add(historical);
				keys.add(historical.getKey());
			}
		}
		return uniqueHistoricals;
	}


	public DataResult<GeoPositionHistorical> createHistoricalForNotCapturedGps(ActivityHistorical activityHistorical, Task task) {
		// Builds the record with way-of-send value 3 and saves it at once with the current date,
		// hour and battery level.
		GeoPositionHistorical geoPositionHistorical = createNewHistorical(task, activityHistorical, 3);
		return createAndUpdateDateAndHour(geoPositionHistorical);
	}


	public int getHistoricalsToSendCount() {
		return geoPositionHistoricalDao.getHistoricalsToSendCount();
	}


	public DataResult<GeoPositionHistorical> cancelAllOnGoing() {		
		return geoPositionHistoricalDao.setAllToNotOnGoing();
	}


	public DataResult<GeoPositionHistorical> updateToActivityCompleteByIdentifier(String identifier, boolean activityComplete) {		
		return geoPositionHistoricalDao.updateToActivityCompleteByIdentifier(identifier, activityComplete);
	}


	public DataResult<GeoPositionHistorical> deleteByIdentifier(String identifier) {		
		return geoPositionHistoricalDao.deleteByIdentifier(identifier);
	}


	public GeoPositionHistorical retrieveByIdentifier(String identifier) {		
		return geoPositionHistoricalDao.retrieveByIdentifier(identifier);
	}

	/**
	 * Determines if it must try to capture geocoordinates at the beginning of an activity task
	 *  and, if so, request doing it.
	 */
	public void captureAtActivityBegin(Task task, ActivityHistorical activityHistorical, ActivityTask activityTask, ActivityType activityType)
	{
		if(mustRequestGeoPositionWhenActivityTaskStarts(activityHistorical)) 
		{        		
    		ActivityTaskGeoPositionRequester requester = new ActivityTaskGeoPositionRequester(getContext(), task, activityHistorical, activityTask, activityType);
				
    		// The helper removes what was captured before for this activity before the new request
    		// starts.
    		cancelAndDeleteIfNecessaryAndRequestGeoPosition(activityHistorical, requester);
    	}
	}
	
	public void captureAfterActivityFinishForSomeMoreTime(Task task, ActivityHistorical activityHistorical)
	{
		// Retries after finishing only when capture is required and no valid coordinate has been
		// stored yet.
		if(mustRequestGeoPositionWhenActivityTaskStarts(activityHistorical)
				&& !thereIsValidGeocoordinatesForActivity(activityHistorical)) 
		{        		
    		ActivityGeoPositionRequesterRetryAfterFinish requester = new ActivityGeoPositionRequesterRetryAfterFinish(task, activityHistorical, getContext());				
    		cancelAndDeleteIfNecessaryAndRequestGeoPosition(activityHistorical, requester);
    	}		
	}
	
	protected void cancelAndDeleteIfNecessaryAndRequestGeoPosition(ActivityHistorical activityHistorical, GeoPositionRequester requester)
	{
		// Cancelling and deleting first keeps an old requester or record for the same activity
		// from living alongside the new request. High accuracy is set before requesting so the
		// request uses it.
		cancelAndDeleteGeocoordinatesFromActivity(activityHistorical);
		requester.enableHighAccuracy();
		requester.requestGeoPosition();	
	}	
	
	/**
	 * Cancels the geoposition requesting and removes what has been captured
	 */
	public void cancelAndDeleteGeocoordinatesFromActivity(ActivityHistorical activityHistorical)
	{
		ActivityTaskGeoPositionRequester.cancelRequesterByActivityHistory(activityHistorical);		
		///Stores distance for latter adding to total distance traveled
		GeoPositionHistorical existing = retrieveByIdentifier(activityHistorical.getIdentifier());
		// The record is read before deletion because, once deleted, it can no longer be retrieved
		// to pass its distance on.
		deleteByIdentifier(activityHistorical.getIdentifier());
		traveledDistanceService.onCancelAndDeleteGeocoordinatesFromActivityTask(activityHistorical, existing);
	}


	/**
	 * The ids string is passed to the DAO unchanged.
	 */
	public DataResult<GeoPositionHistorical> deleteByIds(String ids) {
		return geoPositionHistoricalDao.deleteByIds(ids);
	}


	public void markCompletedActivitiesAsSynchronized() {
		geoPositionHistoricalDao.markCompletedActivitiesAsSynchronized();
	}


	public DataResult<GeoPositionHistorical> retrieveByTask(long taskId) {		
		return geoPositionHistoricalDao.retrieveByTask(taskId);
	}
	
	public int getSumOfDistancesFromTask(long taskId) {
		// Adds distanceLastExecution over all of the task's records, e.g. 120 and 80 give 200, and
		// no records give 0.
		int distance = 0;
		for(GeoPositionHistorical historical : retrieveByTask(taskId).getQueryResult()) {
			distance += historical.getDistanceLastExecution();
		}
		return distance;
	}

}
