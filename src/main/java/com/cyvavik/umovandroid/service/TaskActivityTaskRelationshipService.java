/*
 * Thin service over the DAO for rows that link a task to an activity and track per-pair execution
 * state. Most methods delegate to the DAO by task id, taking the id from the Task or ActivityTask
 * arguments. A few turn query results into a List or Set of activity ids, or into a single row or
 * a boolean. Task id renames are applied one change at a time, in list order.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.TaskActivityTaskRelationshipDAO;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskActivityTaskRelationship;
import com.cyvavik.umovandroid.model.TaskIdChange;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaskActivityTaskRelationshipService extends CrudService<TaskActivityTaskRelationship> {

    /**
     * The same object as getDAO(), cast once in the constructor so the DAO-specific queries need
     * no cast at each call.
     */
    private TaskActivityTaskRelationshipDAO relationshipDAO;


    public TaskActivityTaskRelationshipService(Context context) {
        super(new TaskActivityTaskRelationshipDAO(context));

        this.relationshipDAO = (TaskActivityTaskRelationshipDAO) this.getDAO();
    }

    /**
     * Each rename is a separate DAO call in list order. A pair whose current id equals an earlier
     * pair's new id therefore also moves the rows that the earlier pair just renamed.
     */
    public void changeTaskIds(List<TaskIdChange> taskIdChanges) {
        for (TaskIdChange taskIdChange : taskIdChanges) {
            this.relationshipDAO.changeTaskId(taskIdChange.getCurrentId(), taskIdChange.getNewId());
        }
    }

    /**
     * Returns the first matching row, or null when the DAO finds none. Callers must handle null.
     */
    public TaskActivityTaskRelationship retrieveByTaskAndActivity(Task task, ActivityTask activityTask) {

        DataResult<TaskActivityTaskRelationship> result;
        TaskActivityTaskRelationship relationship;

        relationship = null;

        result = this.relationshipDAO.retrieveByTaskIdAndActivityId(task.getId(), activityTask.getId());
        if (result.getQueryResult().size() > 0) {
            relationship = result.getQueryResult().get(0);
        }

        return relationship;
    }


    public DataResult<TaskActivityTaskRelationship> retrieveByTaskId(long taskId) {
        return this.relationshipDAO.retrieveByTaskId(taskId);
    }

    public DataResult<TaskActivityTaskRelationship> retrieveNonFinalizedByTaskId(long taskId) {
        return this.relationshipDAO.retrieveNonFinalizedByTaskId(taskId);
    }

    /**
     * The background flag is passed through to the DAO unchanged, as it is in the two sibling
     * update methods.
     */
    public DataResult<TaskActivityTaskRelationship> updateToExecuted(long taskId, long activityId, boolean background) {
        return this.relationshipDAO.updateToExecuted(taskId, activityId, background);
    }

    public DataResult<TaskActivityTaskRelationship> updateToExecutedAndFinalized(long taskId, long activityId, boolean background) {
        return this.relationshipDAO.updateToExecutedAndFinalized(taskId, activityId, background);
    }

    public DataResult<TaskActivityTaskRelationship> updateToNotExecuted(long taskId, long activityId, boolean background) {
        return this.relationshipDAO.updateToNotExecuted(taskId, activityId, background);
    }

    /**
     * Keeps the DAO's row order, and keeps one entry per row even when activity ids repeat.
     */
    public List<Long> retrieveNonFinalizedActivitiesIdsRelatedToTask(Task task) {

        DataResult<TaskActivityTaskRelationship> result;
        List<Long> ids;

        result = this.retrieveNonFinalizedByTaskId(task.getId());

        ids = this.convertToActivitiesIdsList(result.getQueryResult());

        return ids;
    }

    /**
     * A Set is used here, so repeated activity ids collapse and order is not kept.
     */
    public Set<Long> retrieveExecutedActivitiesIdsRelatedToTask(Task task) {

        DataResult<TaskActivityTaskRelationship> result;
        Set<Long> ids;

        result = this.relationshipDAO.retrieveExecutedByTaskId(task.getId());

        ids = this.convertToActivitiesIdsSet(result.getQueryResult());

        return ids;
    }


    private List<Long> convertToActivitiesIdsList(List<TaskActivityTaskRelationship> taskActivitiesRelationships) {

        List<Long> ids;

        // Presized to the row count, since exactly one id is added per row.
        ids = new ArrayList<Long>(taskActivitiesRelationships.size());

        for (TaskActivityTaskRelationship taskActivityTaskRelationship : taskActivitiesRelationships) {
            ids.add(taskActivityTaskRelationship.getActivityTaskId());
        }

        return ids;
    }

    private Set<Long> convertToActivitiesIdsSet(List<TaskActivityTaskRelationship> taskActivitiesRelationships) {

        Set<Long> ids;

        ids = new HashSet<Long>(taskActivitiesRelationships.size());

        for (TaskActivityTaskRelationship taskActivityTaskRelationship : taskActivitiesRelationships) {
            ids.add(taskActivityTaskRelationship.getActivityTaskId());
        }

        return ids;
    }

    public DataResult<TaskActivityTaskRelationship> deleteByTaskId(long taskId) {
        return this.relationshipDAO.deleteByTaskId(taskId);
    }

    public boolean isThereSomeNotFinalizedActivityOnTask(Task task) {
        return this.relationshipDAO.isThereSomeNotFinalizedActivityOnTask(task.getId());
    }

    public int getNotFinalizedActivitiesCountOnTask(Task task) {
        return this.relationshipDAO.getNotFinalizedActivitiesCountOnTask(task.getId());
    }


    /**
     * Moves every relationship of the existing task id to the recreated task id in one DAO call,
     * passing false for both flag arguments.
     */
    public void transferRelationshipsToRecreatedTask(Task existingTask, Task recreatedTask) {
        this.relationshipDAO.updateTaskIdAndFlagsByTaskId(existingTask.getId(), recreatedTask.getId(), false, false);
    }

    public boolean isActivityAvailableToExecuteOnTask(ActivityTask activityTask, Task task) {
        // Delegates to the DAO existence check for this activity and task pair, with false as the
        // extra argument.
        return this.relationshipDAO.isThereSomeRelationship(activityTask.getId(), task.getId(), false);
    }

    public boolean isActivityExecutedOnTask(ActivityTask activityTask, Task task) {

        boolean isExecuted;
        TaskActivityTaskRelationship relationship;

        relationship = this.retrieveByTaskAndActivity(task, activityTask);

        // A missing relationship counts as not executed, not as an error.
        isExecuted = relationship == null ? false : relationship.isExecuted();

        return isExecuted;
    }

    public boolean isThereSomeExecutedActivity(long taskId) {
        return this.relationshipDAO.isThereSomeExecutedActivity(taskId);
    }

    public boolean taskHasSomeExecution(long taskId) {
        return this.relationshipDAO.taskHasSomeExecution(taskId);
    }

    public List<TaskActivityTaskRelationship> retrieveSomeExecutedActivityOnAnotherTask(Task task) {
        // Unwraps the DataResult and returns only its query list, so any status or message the DAO
        // set is dropped.
        return this.relationshipDAO.retrieveSomeExecutedActivityOnAnotherTask(task.getId()).getQueryResult();
    }

    public List<TaskActivityTaskRelationship> retrieveSomeExecutedActivityOnAnotherTaskByActivityType(Task task) {
        return this.relationshipDAO.retrieveSomeExecutedActivityOnAnotherTaskByActivityType(task.getId(), task.getActivityTypeId()).getQueryResult();
    }

    public int getExecutedActivitiesCountOnTask(long taskId) {
        return this.relationshipDAO.getExecutedActivitiesCountOnTask(taskId);
    }

}
