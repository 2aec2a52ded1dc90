/*
 * Manages activity historicals in the regular store. It creates one when an activity starts and
 * decides whether finishing it flags the task as returned from field. It also rewrites task ids,
 * and deletes historicals with their field, media, geoposition and info children, optionally
 * inside one transaction. checkHistoricalsIntegrity walks every stored historical and deletes
 * those whose task is gone or no longer relates to the activity; the rest have their field
 * historicals checked. Other services are mostly obtained from getServiceProvider(), and a few are
 * created directly with the context.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.ActivityHistoricalDAO;
import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskIdChange;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ActivityHistoricalService extends CrudService<ActivityHistorical> {

    /**
     * Typed handle on the DAO given to super, used for its historical-specific queries.
     */
    private ActivityHistoricalDAO activityHistoricalDao;

    public ActivityHistoricalService(Context context) {
        super(new ActivityHistoricalDAO(context));

        activityHistoricalDao = (ActivityHistoricalDAO) getDAO();
    }

    /**
     * Defaults to a foreground execution.
     */
    public DataResult<ActivityHistorical> createHistorical(Task task, ActivityTask activityTask) {

        return createHistorical(task, activityTask, false);
    }

    /**
     * Copies ids and descriptions from the task and activity task, stamps the start time as now,
     * and sets the audio flag from the activity task. The identifier is System.currentTimeMillis()
     * as text; for example, 1234567890123 becomes "1234567890123".
     */
    public DataResult<ActivityHistorical> createHistorical(Task task, ActivityTask activityTask, boolean isBackgroundExecution) {
        ActivityHistorical activityHistorical = new ActivityHistorical();

        activityHistorical.setTaskId(task.getId());
        activityHistorical.setTaskUsingInternalId(task.isUsingInternalId());
        activityHistorical.setDateAndTimeStart(new DateFormatter().convertDateAndTimeToStringInternalFormat(Calendar.getInstance().getTime()));
        activityHistorical.setActivityId(activityTask.getId());
        activityHistorical.setIdentifier(String.valueOf(System.currentTimeMillis()));
        activityHistorical.setActivityTaskDescription(activityTask.getDescription());
        activityHistorical.setActivityTaskAlternativeId(activityTask.getAlternativeId());
        activityHistorical.setLocationDescription(task.getLocationDescription());
        activityHistorical.setBackgroundExecution(isBackgroundExecution);
        activityHistorical.setHasAudioByActivityTask(activityTask.isRecordAudioUntilFinalizeActivityOrExceedAudioTimeLimit());

        setWaitingForMandatorySync(activityTask, activityHistorical);

        DataResult<ActivityHistorical> activityHistoricalResult = create(activityHistorical);

        // On success, returns a fresh result that wraps this in-memory object in a one-element
        // list with an empty message. On failure, the create result is returned unchanged.
        if (activityHistoricalResult.isOk()) {
            List<ActivityHistorical> activityHistoricals = Arrays.asList(activityHistorical);

            return new DataResult<ActivityHistorical>(true, "", activityHistoricals);
        }

        return activityHistoricalResult;
    }

    private void setWaitingForMandatorySync(ActivityTask activityTask, ActivityHistorical activityHistorical) {
        // Communication type 3 sets the flag to true; any other value sets it to false.
        if (activityTask.getCommunicationType() == 3) {
            activityHistorical.setWaitingForMandatorySync(true);
        }
        else {
            activityHistorical.setWaitingForMandatorySync(false);
        }
    }

    /**
     * Sets the flag and persists it only when the check below is true. Otherwise the record is
     * left untouched and no update runs.
     */
    public void setChangeStatusToReturnedFromFieldIfNeeded(Task task, ActivityTask activityTask, ActivityHistorical activityHistorical) {
        boolean changeStatusToReturnedFromFieldWhenFinalizeActivity = shouldChangeStatusToReturnedFromFieldWhenFinalizeActivity(task, activityTask);

        if (changeStatusToReturnedFromFieldWhenFinalizeActivity) {
            activityHistorical.setChangeStatusToReturnedFromField(true);
            update(activityHistorical);
        }
    }

    /**
     * Execution type 1 is always true. Type 2 is true only when the task's count of not-finalized
     * activities is 1 or less: a count of 1 gives true, a count of 2 gives false. Any other type
     * gives false.
     */
    public boolean shouldChangeStatusToReturnedFromFieldWhenFinalizeActivity(Task task, ActivityTask activityTask) {
        if (activityTask.getExecutionType() == 1) {
            return true;
        }
        else if (activityTask.getExecutionType() == 2) {
            TaskActivityTaskRelationshipService taskActivityTaskRelationshipService = getServiceProvider().getService(TaskActivityTaskRelationshipService.class);
            int notFinalizedActivitiesCount = taskActivityTaskRelationshipService.getNotFinalizedActivitiesCountOnTask(task);

            if (notFinalizedActivitiesCount <= 1) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Starts from a success result and folds each DAO replace result into it with the two-argument
     * DataResult constructor. An empty list returns the initial success.
     */
    public DataResult<ActivityHistorical> changeTaskIds(List<TaskIdChange> taskIdChanges) {
        DataResult<ActivityHistorical> changeResult = new DataResult<ActivityHistorical>(true, "", null);

        for (TaskIdChange taskIdChange : taskIdChanges) {
            DataResult<ActivityHistorical> changeTaskIdResult = activityHistoricalDao.replaceTaskIdWithCentralId(taskIdChange.getCurrentId(), taskIdChange.getNewId());

            changeResult = new DataResult<ActivityHistorical>(changeResult, changeTaskIdResult);
        }

        return changeResult;
    }

    public boolean thereAreActivityHistoricals() {
        return activityHistoricalDao.getRecordsCount() > 0;
    }

    public DataResult<ActivityHistorical> retrieveByTask(long taskId) {
        return activityHistoricalDao.retrieveByTask(taskId);
    }

    public DataResult<ActivityHistorical> retrieveByTaskAndActivityTask(long taskId, long activityTaskId) {
        return activityHistoricalDao.retrieveByTaskAndActivityTask(taskId, activityTaskId);
    }

    /**
     * The caller chooses whether the deletes share a transaction.
     */
    public DataResult<ActivityHistorical> deleteHistoricalsAndChildrenByTask(Task task, boolean usingTransaction) {
        List<ActivityHistorical> activityHistoricals = activityHistoricalDao.retrieveByTask(task.getId()).getQueryResult();

        return deleteHistoricalsAndChildren(activityHistoricals, usingTransaction);
    }

    public DataResult<ActivityHistorical> deleteHistoricalsAndChildrenByActivity(ActivityTask activityTask) {
        List<ActivityHistorical> activityHistoricals = activityHistoricalDao.retrieveByActivityId(activityTask.getId()).getQueryResult();

        return deleteHistoricalsAndChildren(activityHistoricals, true);
    }

    /**
     * Deletes the task's historicals whose activity id is not among the non-finalized activities
     * related to the task, inside a transaction.
     */
    public DataResult<ActivityHistorical> deleteHistoricalsAndChildrenOfActivitiesNotRelated(Task task) {
        TaskActivityTaskRelationshipService taskActivityTaskRelationshipService = getServiceProvider().getService(TaskActivityTaskRelationshipService.class);

        List<Long> relatedActivitiesIds = taskActivityTaskRelationshipService.retrieveNonFinalizedActivitiesIdsRelatedToTask(task);

        List<ActivityHistorical> historicalsFromNotRelatedActivities = activityHistoricalDao.retrieveByTaskIdAndActivityIdNotIn(task.getId(), relatedActivitiesIds).getQueryResult();

        return deleteHistoricalsAndChildren(historicalsFromNotRelatedActivities, true);
    }

    /**
     * Deletes each activity record first, then its field, media, geoposition and info children.
     * Any exception returns (false, "", null). In transactional mode the transaction then ends
     * without being marked successful; without a transaction, deletes already done stay. An empty
     * list returns success.
     */
    public DataResult<ActivityHistorical> deleteHistoricalsAndChildren(List<ActivityHistorical> activityHistoricals, boolean usingTransaction) {
        FieldHistoricalService fieldHistoricalService = getServiceProvider().getService(FieldHistoricalService.class);
        MediaHistoricalService mediaHistoricalService = getServiceProvider().getService(MediaHistoricalService.class);
        GeoPositionHistoricalService geoPositionHistoricalService = getServiceProvider().getService(GeoPositionHistoricalService.class);
        InfoHistoricalService infoHistoricalService = getServiceProvider().getService(InfoHistoricalService.class);

        DataBaseManager dataBaseManager = DataBaseManager.getInstance(getContext());

        try {
            if (usingTransaction) {
                dataBaseManager.beginDatabaseTransaction();
            }

            for (ActivityHistorical activityHistorical : activityHistoricals) {
                delete(activityHistorical);

                fieldHistoricalService.deleteByActivityHistorical(activityHistorical.getId());
                mediaHistoricalService.deleteByActivityHistorical(activityHistorical);
                geoPositionHistoricalService.cancelAndDeleteGeocoordinatesFromActivity(activityHistorical);
                infoHistoricalService.deleteByActivityHistoricalId(activityHistorical.getId());
            }

            // Reached only when every delete in the loop finished without an exception.
            if (usingTransaction) {
                dataBaseManager.setTransactionSuccessful();
            }
        }
        catch (Exception e) {
            return new DataResult<ActivityHistorical>(false, "", null);
        }
        finally {
            if (usingTransaction) {
                dataBaseManager.endDataBaseTransaction();
            }
        }

        return new DataResult<ActivityHistorical>(true, "", null);
    }




    /**
     * For each stored historical, the task is looked up by id. If the lookup fails, the historical
     * is skipped. If the task is missing or does not relate the activity, the historical is
     * deleted with its children and the execution state is cleared. Otherwise its field
     * historicals are checked against the task and pending items are cleared.
     */
    public void checkHistoricalsIntegrity() {
        List<ActivityHistorical> allPersistedHistoricals = retrieveAll().getQueryResult();

        for (ActivityHistorical activityHistorical : allPersistedHistoricals) {

            TaskService taskService = getServiceProvider().getService(TaskService.class);
            Task task = new Task();
            task.setId(activityHistorical.getTaskId());

            DataResult<Task> retrieveResult = taskService.retrieve(task);

            if (retrieveResult.isOk()) {
                List<Task> queryResult = retrieveResult.getQueryResult();

                if (queryResult.isEmpty() || taskDoesNotHasRelationshipWithActivity(queryResult.get(0), activityHistorical.getActivityId())) {
                    deleteActivityHistoricalAndChildren(activityHistorical);
                }
                else {
                    FieldHistoricalService fieldHistoricalService = getServiceProvider().getService(FieldHistoricalService.class);
                    fieldHistoricalService.checkFieldHistoricalsIntegrity(activityHistorical, queryResult.get(0));

                    ItemService itemService = getServiceProvider().getService(ItemService.class);
                    // Takes no argument, so the same cleanup runs once for every historical that
                    // survives.
                    itemService.clearPendingItemAsIncompleteIfRelationshipDoesNotAlreadyExists();
                }
            }
        }
    }

    /**
     * Deletes without a transaction, then clears the incomplete-activity execution state and the
     * task's incomplete task execution historicals.
     */
    public void deleteActivityHistoricalAndChildren(ActivityHistorical activityHistorical) {
        deleteHistoricalsAndChildren(Arrays.asList(activityHistorical), false);

        ExecutionStateService executionStateService = new ExecutionStateService(getContext());
        executionStateService.clearIncompleteActivityInformation();

        TaskExecutionHistoricalService taskExecutionHistoricalService = new TaskExecutionHistoricalService(getContext());
        taskExecutionHistoricalService.deleteIncompletedHistoricalsByTaskId(activityHistorical.getTaskId());

    }

    /**
     * Linear scan. relatedActId is a Long and is unboxed before ==, so values are compared, not
     * references. An empty list returns true.
     */
    private boolean taskDoesNotHasRelationshipWithActivity(Task task, long activityId) {
        TaskActivityTaskRelationshipService taskActivityTaskRelationshipService = getServiceProvider().getService(TaskActivityTaskRelationshipService.class);

        List<Long> relatedActivities = taskActivityTaskRelationshipService.retrieveNonFinalizedActivitiesIdsRelatedToTask(task);

        for (Long relatedActId : relatedActivities) {
            if (relatedActId == activityId) {
                return false;
            }
        }

        return true;
    }

    /**
     * Goes straight to the typed DAO.
     */
    @Override
    public DataResult<ActivityHistorical> update(ActivityHistorical activityHistorical) {
        return activityHistoricalDao.update(activityHistorical);
    }

    public int countHistoricalsByTaskId(long taskId) {
        return activityHistoricalDao.countHistoricalsByTaskId(taskId);
    }

    public boolean thereAreCompletedHistoricals() {
        return activityHistoricalDao.thereAreCompletedHistoricals();
    }

    public boolean thereAreIncompletedHistoricals(Task task) {
        return activityHistoricalDao.thereAreIncompletedHistoricals(task);
    }

    public DataResult<ActivityHistorical> retrieveCompletedHistoricals() {
        return activityHistoricalDao.retrieveCompletedHistoricals();
    }

    /**
     * True as soon as one historical for this task and activity has its block flag set. No
     * records, or none flagged, gives false.
     */
    public boolean isExistsActivityHistoricalBlocked(long taskId, long activityTaskId) {
        DataResult<ActivityHistorical> dataResult = retrieveByTaskAndActivityTask(taskId, activityTaskId);

        List<ActivityHistorical> activityHistoricals = dataResult.getQueryResult();

        boolean blocked = false;

        for (ActivityHistorical activityHistorical : activityHistoricals) {
            if (activityHistorical.isBlockActivityTaskExecutionEdit()) {
                blocked = true;
                break;
            }
        }

        return blocked;
    }

    /**
     * Sets the block flag and persists it at once.
     */
    public void blockExecutationFromActivityHistorical(ActivityHistorical activityHistorical) {
        activityHistorical.setBlockActivityTaskExecutionEdit(true);

        update(activityHistorical);
    }

    /**
     * Works on the manager's current historical. It removes the section's id and that section's
     * item groups from it, then persists the record.
     */
    public void removeCompletedSectionFromActivityHistorical(Section section, TaskExecutionManager taskExecutionManager) {
        ActivityHistorical activityHistorical = taskExecutionManager.getCurrentActivityHistorical();

        activityHistorical.removeCompletedSectionId(section.getId());
        activityHistorical.removeCompletedItemGroups(section.getId());

        update(activityHistorical);
    }

}
