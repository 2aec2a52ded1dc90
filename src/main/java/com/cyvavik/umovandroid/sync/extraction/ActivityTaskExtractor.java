/*
 * Turns each server record into an activity task, replaces its child rows and saves it. Fields are
 * read strictly by position, so the order of the getNext and skip calls must match the record
 * layout. Each task defaults to active with no inactivation time. createOrUpdate keeps both values
 * from an existing stored row, so a resend from the server does not reactivate a task the device
 * had deactivated. The cached item search result is cleared before any record is read.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.type.AncestorActivitiesValidationMode;

/**
 * <p>Extracts activity tasks from the records returned by the server and saves them to the database.</p> 
 *
 */
public class ActivityTaskExtractor extends EntityExtractor{

	private ActivityTaskService activityTaskService;
	
	public ActivityTaskExtractor(Context context){
		activityTaskService = new ActivityTaskService(context);
	}

    @Override
    public CrudService getService() {
        return activityTaskService;
    }

    @Override
    public void onExtractBegin() {
        // Drops the items search result held by TaskExecutionManager before any task changes.
        TaskExecutionManager.getInstance().setCurrentItemsSearchResult(null);
    }

    @Override
    public void extractRecord(RecordData recordData) {
        ActivityTask entity = new ActivityTask();
        // Positional layout: id, description, exhibition order, confirm closure, mandatory and
        // exclusive flags, execution and communication types, loop and photo flags, photo minimum
        // and maximum counts, photo tips, then two unused fields.
        entity.setId(recordData.getNextLong());
        entity.setDescription(recordData.getNextString());
        entity.setExhibitionOrder(recordData.getNextInt());
        entity.setConfirmClosure(recordData.getNextInt());
        entity.setMandatory(recordData.getNextBooleanAs1Or0());
        entity.setExclusive(recordData.getNextBooleanAs1Or0());
        entity.setExecutionType(recordData.getNextInt());
        entity.setCommunicationType(recordData.getNextInt());
        entity.setLoopExecution(recordData.getNextBooleanAs1Or0());
        entity.setTakePhotos(recordData.getNextBooleanAs1Or0());
        entity.setPhotosMinCount(recordData.getNextInt());
        entity.setPhotosMaxCount(recordData.getNextInt());
        entity.setPhotoTips(recordData.getNextString());
        recordData.skip();//Still do not use.
        recordData.skip();//Do not use any more field.
        // After the skips, the layout continues with the previous activity id, the alternative id,
        // and the accelerated and GPS flags.
        entity.setPreviousActivityId(recordData.getNextLong());
        entity.setAlternativeId(recordData.getNextString());
        entity.setAccelerated(recordData.getNextBooleanAs1Or0());
        entity.setShowGpsNotCapturedConfirmationMessage(recordData.getNextBooleanAs1Or0());
        entity.setGpsMandatory(recordData.getNextBooleanAs1Or0());
        entity.setCaptureGps(recordData.getNextBooleanAs1Or0());
        entity.setActivityTypeId(recordData.getNextLong());
        entity.setShowShareDataOfDataCheckingButton(recordData.getNextBooleanAs1Or0());
        entity.setCanSuspendExecution(recordData.getNextBooleanAs1Or0());
        recordData.skip();//Still do not use.
        entity.setUrlIconDownload(recordData.getNextString());
        entity.setShowCodeForCancellation(recordData.getNextBooleanAs1Or0());
        // The validation mode arrives as an int identifier and is parsed into the enum. The
        // obstructive variant further down is read the same way.
        entity.setAncestorActivityValidationType(AncestorActivitiesValidationMode.parseByIdentifier(recordData.getNextInt()));
        entity.setActivityTaskTemplate(recordData.getNextBooleanAs1Or0());
        entity.setActivityTaskTemplateType(recordData.getNextString());
        entity.setRecordAudioUntilFinalizeActivityOrExceedAudioTimeLimit(recordData.getNextBooleanAs1Or0());
        entity.setObstructiveAncestorActivityValidationType(AncestorActivitiesValidationMode.parseByIdentifier(recordData.getNextInt()));
        entity.setRetroalimentation(recordData.getNextString());
        entity.setShowCancelMessageOnExit(recordData.getNextBooleanAs1Or0());
        entity.setShowSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection(recordData.getNextBooleanAs1Or0());
        entity.setAdditionalSettings(recordData.getNextString());
        entity.setMessageOfFinalizeTask(recordData.getNextString());
        // The last three fields are the working journey settings. A field added to the layout must
        // be read at its exact position, or every later field shifts.
        entity.setConsiderWorkingJourney(recordData.getNextBooleanAs1Or0());
        entity.setNegativeExecution(recordData.getNextBooleanAs1Or0());
        entity.setWorkingJourneyControl(recordData.getNextInt());
        // Defaults for a new task. createOrUpdate overwrites both with the stored values when the
        // task already exists.
        entity.setActivated(true);
        entity.setInactivationTime(0L);
        // Children are removed before saving, for new and existing tasks alike.
        activityTaskService.deleteChildren(entity);
        createOrUpdate(entity);
    }

    /**
     * Updates or insert a activity task entity.
     * @param entity Data to be persisted to local database.
     */
    public void createOrUpdate(ActivityTask entity){
        // Looks up the stored row for this entity; only the first match is used.
        DataResult<ActivityTask> dataResult = activityTaskService.retrieve(entity);
        if (dataResult.getQueryResult().size() > 0){
            ActivityTask oldEntity = dataResult.getQueryResult().get(0);
            // Example: a stored task with activated false and inactivation time 1000 keeps those
            // two values, while every other field takes the server's value.
            entity.setActivated(oldEntity.isActivated());
            entity.setInactivationTime(oldEntity.getInactivationTime());
            activityTaskService.update(entity);
        }else{
            activityTaskService.create(entity);
        }
    }

}
