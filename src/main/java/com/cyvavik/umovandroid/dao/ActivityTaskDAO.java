/*
 * Maps activity tasks to and from the ACTIVITYTASK table and adds task-specific queries and bulk
 * updates on top of the generic DAO. Each query builds a Criteria object and hands it to the
 * inherited retrieve, delete, update or getRecordsCount calls. readFromCursor and
 * setContentValuesToCreateOrUpdate form a matching pair over the same column names, so a column
 * added to one must be added to the other. Rows come back ordered by exhibitionOrder, then
 * description. Activation state is kept in two columns, activated and inactivationTime, which the
 * activation and expiry queries read and write together.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.component.additionalsettings.AdditionalSettingsActivityTask;
import com.cyvavik.umovandroid.component.additionalsettings.AdditionalSettingsFactory;
import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.type.ActivityTaskStructuralFunctionType;
import com.cyvavik.umovandroid.type.AncestorActivitiesValidationMode;

import java.util.List;

public class ActivityTaskDAO extends DAO<ActivityTask>{

    public ActivityTaskDAO(Context context) {
        super("ACTIVITYTASK", context);
    }

    public DataResult<ActivityTask> retrieveActivedActivitiesByIds( List<Long> activityTaskIds ) {

        DataResult<ActivityTask> result = null;

        // An empty id list returns a successful result with no data and runs no query at all.
        if ( activityTaskIds.isEmpty() ) {
            result = new DataResult<ActivityTask>( true, "", null );
        }else {

            // The ids form an OR group that is then ANDed with the activated filter, so ids [4, 7]
            // select rows that are activated and have id 4 or id 7.
            Criteria criteria = new Criteria("activated", true );
            Criteria inactivedCriteria = new Criteria();

            for ( long activityTaskId : activityTaskIds ) {
                inactivedCriteria.or("id", activityTaskId);
            }

            criteria.and(inactivedCriteria );

            result = this.retrieve(criteria);

        }

        return result;
    }

    /**
     * Every id in the list is ORed into one condition, so a single delete call removes all the
     * matching rows.
     */
    public DataResult<ActivityTask> deleteByIds( List<Long> ids ) {
        Criteria criteria = new Criteria();

        for (long id : ids ) {
            criteria.or("id", id );
        }
        return this.delete( criteria );
    }

    public DataResult<ActivityTask> activateActivitiesByIds(List<Long> activityTaskIds) {
        Criteria criteria = new Criteria();

        for (Long activityTaskId : activityTaskIds){
            criteria.or("id", activityTaskId );
        }

        // Activating also writes inactivationTime as 0, so a reactivated row carries no leftover
        // inactivation time.
        ContentValues fieldsToUpdate = new ContentValues();
        fieldsToUpdate.put("activated", true );
        fieldsToUpdate.put("inactivationTime", 0 );

        return this.update( fieldsToUpdate, criteria );
    }

    /**
     * Returns every activated row whose id is not in the list; with an empty list no id filter is
     * added and all activated rows are returned.
     */
    public DataResult<ActivityTask> retrieveActivatesAndNotIn(List<Long> activityIDs) {

        Criteria criteria =  new Criteria("activated", true );

        if ( activityIDs.size() > 0 )
        {
            StringBuilder where = new StringBuilder();

            where.append("id not in (");

            // Each id is appended, with a comma only between items, so [3, 5, 8] gives "id not in
            // (3,5,8)".
            for( int i = 0; i < activityIDs.size(); i++ )
            {
                where.append( activityIDs.get(i) );

                if ( i < activityIDs.size() - 1 )
                    where.append( ',' );
            }

            where.append(")");

            criteria.and( where.toString() );

        }

        DataResult<ActivityTask> list = this.retrieve(criteria);

        return list;
    }

    /**
     * Selects rows that are deactivated and whose inactivationTime is at or before the given
     * instant; for an instant of 1000, times of 900 and 1000 both match and 1001 does not.
     */
    public DataResult<ActivityTask> retrieveExpiredActivities(long currenctSystemTimeMiliseconds) {

        Criteria criteria = new Criteria("activated", false );
        criteria.and("inactivationTime", "<=",currenctSystemTimeMiliseconds);

        return this.retrieve(criteria);
    }

    /**
     * Builds one ActivityTask from the cursor's current row. Flag columns are read as integers,
     * and only the value 1 counts as true.
     */
    @Override
    protected ActivityTask readFromCursor(Cursor cursor) {

        ActivityTask activityTask = new ActivityTask();

        activityTask.setId( cursor.getLong( cursor.getColumnIndex("id") ) );
        activityTask.setDescription( cursor.getString( cursor.getColumnIndex("description") ) );
        activityTask.setExhibitionOrder( cursor.getInt(cursor.getColumnIndex("exhibitionOrder")) );
        activityTask.setConfirmClosure( cursor.getInt( cursor.getColumnIndex("confirmClosure")) );
        activityTask.setMandatory( cursor.getInt(cursor.getColumnIndex("mandatory")) == 1 );
        activityTask.setExclusive( cursor.getInt( cursor.getColumnIndex("exclusive")) == 1 );
        activityTask.setExecutionType( cursor.getInt( cursor.getColumnIndex("executionType") ) );
        activityTask.setCommunicationType( cursor.getInt( cursor.getColumnIndex("communicationType") ) );
        activityTask.setLoopExecution( cursor.getInt(cursor.getColumnIndex("loopExecution")) == 1 );
        activityTask.setPhotosMinCount( cursor.getInt( cursor.getColumnIndex("photosMinCount") ) );
        activityTask.setPhotosMaxCount( cursor.getInt( cursor.getColumnIndex("photosMaxCount") ) );
        activityTask.setPhotoTips( cursor.getString( cursor.getColumnIndex("photoTips") ) );
        activityTask.setTakePhotos( cursor.getInt( cursor.getColumnIndex("takePhotos") ) == 1 );
        activityTask.setActivated( cursor.getInt( cursor.getColumnIndex("activated") ) == 1 );
        activityTask.setInactivationTime( cursor.getLong( cursor.getColumnIndex("inactivationTime") ) );
        activityTask.setPreviousActivityId( cursor.getLong( cursor.getColumnIndex("previousActivityId") ) );
        activityTask.setAlternativeId( cursor.getString( cursor.getColumnIndex("alternativeId") ) );
        activityTask.setAccelerated( cursor.getInt( cursor.getColumnIndex("accelerated") ) == 1 );
        activityTask.setShowGpsNotCapturedConfirmationMessage( cursor.getInt( cursor.getColumnIndex("showGpsNotCapturedConfirmationMessage") ) == 1 );
        activityTask.setGpsMandatory( cursor.getInt( cursor.getColumnIndex("gpsMandatory") ) == 1 );
        activityTask.setCaptureGps( cursor.getInt( cursor.getColumnIndex("captureGps") ) == 1 );
        activityTask.setActivityTypeId( cursor.getLong( cursor.getColumnIndex("activityTypeId") ) );
        activityTask.setShowShareDataOfDataCheckingButton( cursor.getInt( cursor.getColumnIndex("showShareDataOfDataCheckingButton") ) == 1 );
        activityTask.setCanSuspendExecution( cursor.getInt( cursor.getColumnIndex("canSuspendExecution") ) == 1 );
        activityTask.setUrlIconDownload( cursor.getString( cursor.getColumnIndex("urlIconDownload") ) );
        activityTask.setShowCodeForCancellation( cursor.getInt( cursor.getColumnIndex("showCodeForCancellation") ) == 1 );
        // The stored integer is turned back into an AncestorActivitiesValidationMode through
        // parseByIdentifier, which reverses the getIdentifier call used when writing.
        activityTask.setAncestorActivityValidationType( AncestorActivitiesValidationMode.parseByIdentifier( cursor.getInt( cursor.getColumnIndex("ancestorActivityValidationType") ) ) );
        activityTask.setActivityTaskTemplate( cursor.getInt( cursor.getColumnIndex("activityTaskTemplate") ) == 1 );
        activityTask.setActivityTaskTemplateType( cursor.getString( cursor.getColumnIndex("activityTaskTemplateType") ) );
        activityTask.setRecordAudioUntilFinalizeActivityOrExceedAudioTimeLimit( cursor.getInt( cursor.getColumnIndex("recordAudioUntilFinalizeActivityOrExceedAudioTimeLimit") ) == 1 );
        // This field is read from the column named obstructiveActivityValidationType, the same
        // name the write side uses.
        activityTask.setObstructiveAncestorActivityValidationType( AncestorActivitiesValidationMode.parseByIdentifier( cursor.getInt( cursor.getColumnIndex("obstructiveActivityValidationType") ) ) );
        activityTask.setRetroalimentation( cursor.getString( cursor.getColumnIndex("retroalimentation") ) );
        activityTask.setShowCancelMessageOnExit( cursor.getInt( cursor.getColumnIndex("showCancelMessageOnExit") ) == 1 );
        activityTask.setShowSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection(( cursor.getInt( cursor.getColumnIndex("showSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection") ) == 1 ));
        activityTask.setAdditionalSettings(cursor.getString(cursor.getColumnIndex("additionalSettings")));
        activityTask.setMessageOfFinalizeTask(cursor.getString(cursor.getColumnIndex("messageOfFinalizeTask")));
        activityTask.setConsiderWorkingJourney(cursor.getInt(cursor.getColumnIndex("considerWorkingJourney")) == 1 );
        activityTask.setNegativeExecution( cursor.getInt(cursor.getColumnIndex("negativeExecution")) == 1 );
        activityTask.setWorkingJourneyControl( cursor.getInt(cursor.getColumnIndex("workingJourneyControl")) );
        // This must run after setAdditionalSettings, because it parses the raw string that line
        // stored into an AdditionalSettingsActivityTask.
        activityTask.setAdditionalSettingsActivityTask( AdditionalSettingsFactory.INSTANCE.createAdditionalSettings( AdditionalSettingsActivityTask.class, activityTask.getAdditionalSettings() ) );

        return activityTask;
    }

    /**
     * Identifies the stored row for an activity task by its id alone.
     */
    @Override
    protected Criteria getDefaultCriteriaToCompare(ActivityTask activityTask) {

        Criteria whereClause = new Criteria( "id", activityTask.getId() );

        return whereClause;
    }

    /**
     * Writes every mapped column, including the id. Some flags are put as 1/0 and others as
     * Boolean objects, while readFromCursor treats only an integer 1 as true.
     */
    @Override
    protected void setContentValuesToCreateOrUpdate(ActivityTask activityTask, ContentValues contentValues ) {

        contentValues.put("id", activityTask.getId() );
        contentValues.put("description", activityTask.getDescription() );
        contentValues.put("exhibitionOrder", activityTask.getExhibitionOrder());
        contentValues.put("confirmClosure", activityTask.getConfirmClosure());
        contentValues.put("mandatory", activityTask.isMandatory() ? 1 : 0 );
        contentValues.put("exclusive", activityTask.isExclusive() ? 1 : 0 );
        contentValues.put("executionType", activityTask.getExecutionType() );
        contentValues.put("communicationType", activityTask.getCommunicationType());
        contentValues.put("loopExecution", activityTask.isLoopExecution() ? 1 : 0 );
        contentValues.put("photosMinCount", activityTask.getPhotosMinCount() );
        contentValues.put("photosMaxCount", activityTask.getPhotosMaxCount() );
        contentValues.put("photoTips", activityTask.getPhotoTips() );
        contentValues.put("takePhotos", activityTask.isTakePhotos() ? 1 : 0 );
        contentValues.put("activated", activityTask.isActivated() ? 1 : 0 );
        contentValues.put("inactivationTime", activityTask.getInactivationTime() );
        contentValues.put("previousActivityId", activityTask.getPreviousActivityId() );
        contentValues.put("alternativeId", activityTask.getAlternativeId() );
        contentValues.put("accelerated", activityTask.isAccelerated() );
        contentValues.put("showGpsNotCapturedConfirmationMessage", activityTask.getShowGpsNotCapturedConfirmationMessage() ? 1 : 0  );
        contentValues.put("gpsMandatory", activityTask.isGpsMandatory()  ? 1 : 0 );
        contentValues.put("captureGps",activityTask.isCaptureGps() ? 1 : 0 );
        contentValues.put("activityTypeId", activityTask.getActivityTypeId() );
        contentValues.put("showShareDataOfDataCheckingButton", activityTask.isShowShareDataOfDataCheckingButton() );
        contentValues.put("canSuspendExecution", activityTask.canSuspendExecution() );
        contentValues.put("urlIconDownload", activityTask.getUrlIconDownload() );
        contentValues.put("showCodeForCancellation", activityTask.isShowCodeForCancellation() );
        // Both validation modes are dereferenced here through getIdentifier, so neither may be
        // null when a task is saved.
        contentValues.put("ancestorActivityValidationType", activityTask.getAncestorActivityValidationType().getIdentifier() );
        contentValues.put("activityTaskTemplate", activityTask.isActivityTaskTemplate() ? 1 : 0 );
        contentValues.put("activityTaskTemplateType", activityTask.getActivityTaskTemplateType() );
        contentValues.put("recordAudioUntilFinalizeActivityOrExceedAudioTimeLimit", activityTask.isRecordAudioUntilFinalizeActivityOrExceedAudioTimeLimit() ? 1 : 0 );
        contentValues.put("obstructiveActivityValidationType", activityTask.getObstructiveAncestorActivityValidationType().getIdentifier() );
        contentValues.put("retroalimentation", activityTask.getRetroalimentation() );
        contentValues.put("showCancelMessageOnExit", activityTask.isShowCancelMessageOnExit() );
        contentValues.put("showSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection", activityTask.isShowSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection() );
        contentValues.put("additionalSettings",activityTask.getAdditionalSettings());
        contentValues.put("messageOfFinalizeTask", activityTask.getMessageOfFinalizeTask());
        contentValues.put("considerWorkingJourney", activityTask.isConsiderWorkingJourney());
        contentValues.put("negativeExecution", activityTask.isNegativeExecution());
        contentValues.put("workingJourneyControl",activityTask.getWorkingJourneyControl());
    }

    @Override
    protected String[] getOrderByCollumnNames() {
        // Sorts by exhibitionOrder, and description breaks ties between rows with equal order.
        return new String[]{ "exhibitionOrder", "description" };
    }

    /**
     * Reports whether at least one row among the given ids has mandatory set, using a record count
     * rather than loading the rows.
     */
    public boolean thereIsMandatoryActivityForIds( List<Long> activityIDs ) {

        Criteria where = new Criteria( "mandatory", true );

        where.and( "id", "IN", activityIDs );

        return this.getRecordsCount(where) > 0;
    }

    /**
     * Only rows that are templates, are activated and have a template type among the given values
     * are returned.
     */
    public DataResult<ActivityTask> retrieveActivityByTemplateTypes(ActivityTaskStructuralFunctionType[] activityTaskStructuralFunctionTypes) {

        Criteria where = new Criteria( "activityTaskTemplate", true);
        where.and( "activityTaskTemplateType", "in", activityTaskStructuralFunctionTypes );
        where.and( "activated", true );

        return this.retrieve( where );
    }

    /**
     * Each of these three checks counts the rows with one capture flag set and is true when the
     * count is above zero.
     */
    public boolean hasActivitiesTaskWithPhotoCapture() {
        return this.getRecordsCount( new Criteria( "takePhotos", true ) ) > 0;
    }

    public boolean hasActivitiesTaskWithAudioCapture() {
        return this.getRecordsCount(new Criteria( "recordAudioUntilFinalizeActivityOrExceedAudioTimeLimit", true )) > 0;
    }

    public boolean hasActivitiesTaskWithGpsCapture() {
        return this.getRecordsCount(new Criteria( "captureGps", true )) > 0;
    }

    public void changeActivityTaskConfirmClosureForLaRepublicaUIVersion(){

        // Only rows whose confirmClosure is 2 or 3 are rewritten to 1; rows with any other value
        // are left unchanged.
        String sql = "update ActivityTask set confirmClosure = 1 where confirmClosure = 2 or confirmClosure = 3";

        this.doQueryBySQL( sql );

    }

    public DataResult<ActivityTask> retrieveActivated() {

       return this.retrieve( new Criteria("activated", true));
    }

    /**
     * Both queries filter on an exact workingJourneyControl value, 0 here and 2 below.
     */
    public DataResult<ActivityTask> retrieveWithWorkingJourneyValidateAvailableUser(){
        return this.retrieve( new Criteria("workingJourneyControl", 0) );

    }

    public DataResult<ActivityTask> retrieveWithWorkingJourneyStart(){
        return this.retrieve( new Criteria("workingJourneyControl", 2) );
    }

}
