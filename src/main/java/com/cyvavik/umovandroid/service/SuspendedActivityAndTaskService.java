/*
 * Keeps records of activities suspended in the middle of a task, together with the section, item
 * group and item where work stopped. Suspending copies the incomplete position from the current
 * execution state into a record and then clears that state. The resume position can be zeroed,
 * records can be deleted, and stale records are pruned when their activity or task is gone or the
 * activity is no longer open for the task. The builder method also makes the records passed to
 * update and delete, with zeros for the position.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.SuspendedActivityAndTaskDAO;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.SuspendedActivityAndTask;
import com.cyvavik.umovandroid.model.Task;

import java.util.List;
import java.util.Set;

public class SuspendedActivityAndTaskService extends CrudService<SuspendedActivityAndTask> {

	private SuspendedActivityAndTaskDAO suspendedActivityAndTaskDAO;
	
    public SuspendedActivityAndTaskService(Context context) {
        super(new SuspendedActivityAndTaskDAO(context));
        // The cast keeps a typed handle on the DAO given to the base constructor, for
        // retrieveActivitiesIdsByTask.
        suspendedActivityAndTaskDAO = (SuspendedActivityAndTaskDAO) this.getDAO();
    }

    public SuspendedActivityAndTask getSuspendedActivityAndTask(long activityId, long taskId, long incompletedSectionId, long incompletedItemGroupId, long incompletedItemId) {

        SuspendedActivityAndTask suspendedActivityAndTask = new SuspendedActivityAndTask();
        suspendedActivityAndTask.setActivityId(activityId);
        suspendedActivityAndTask.setTaskId(taskId);
        suspendedActivityAndTask.setIncompletedSectionId(incompletedSectionId);
        suspendedActivityAndTask.setIncompletedItemGroupId(incompletedItemGroupId);
        suspendedActivityAndTask.setIncompletedItemId(incompletedItemId);

        return suspendedActivityAndTask;
    }

    public void addActivityAsSuspended(ActivityTask activityTask, Task task) {

        // Consultation activities are never recorded as suspended, and they leave the execution
        // state untouched.
        if(!activityTask.isConsultation()) {

            ExecutionStateService executionStateService = new ExecutionStateService(this.getContext());
            ExecutionState executionState = executionStateService.getExecutionState();

            SuspendedActivityAndTask suspendedActivityAndTask = this.getSuspendedActivityAndTask(activityTask.getId(), task.getId(),
                    executionState.getIncompleteItemSectionId(), executionState.getIncompleteItemSubgroupId(), executionState.getIncompleteItemId());
            // The record is saved before the incomplete information is cleared, so the position is
            // copied first.
            this.createOrUpdate(suspendedActivityAndTask);

            executionStateService = new ExecutionStateService(this.getContext());
            executionStateService.clearIncompleteActivityInformation();
        }
    }

    public void removeIncompletedSectionItemGroupAndItem(long activityId, long taskId) {
        // Updates the record with zeros in place of the section, item group and item ids.
        SuspendedActivityAndTask suspendedActivityAndTask = this.getSuspendedActivityAndTask(activityId, taskId, 0, 0, 0);

        this.update(suspendedActivityAndTask);
    }

    public void removeActivityAsSuspended(ActivityTask activityTask, Task task) {

        SuspendedActivityAndTask suspendedActivityAndTask = this.getSuspendedActivityAndTask(activityTask.getId(), task.getId(), 0, 0, 0);
        this.delete(suspendedActivityAndTask);
    }

    public void checkSuspendedActivityIntegrity() {

        List<SuspendedActivityAndTask> suspendedActivityAndTaskList = this.retrieveAll().getQueryResult();
        TaskActivityTaskRelationshipService taskActivityTaskRelationshipService = this.getServiceProvider().
                getService(TaskActivityTaskRelationshipService.class);

        if (!suspendedActivityAndTaskList.isEmpty()) {

            ActivityTaskService activityTaskService = new ActivityTaskService(this.getContext());
            TaskService taskService = new TaskService(this.getContext());

            for (SuspendedActivityAndTask suspendedActivityAndTask : suspendedActivityAndTaskList) {

                ActivityTask filterActivity = new ActivityTask();
                filterActivity.setId(suspendedActivityAndTask.getActivityId());
                Task filterTask = new Task();
                filterTask.setId(suspendedActivityAndTask.getTaskId());

                List<ActivityTask> activityTasksList = activityTaskService.retrieve(filterActivity).getQueryResult();
                ActivityTask activityTask = activityTasksList.isEmpty() ? null : activityTasksList.get(0);

                // Ids of the activities related to the task that are not finalized, according to
                // the relationship service.
                List<Long> activitiesIds = taskActivityTaskRelationshipService.retrieveNonFinalizedActivitiesIdsRelatedToTask(filterTask);

                Task task = null;
                List<Task> tasksList = taskService.retrieve(filterTask).getQueryResult();
                task = tasksList.isEmpty() ? null : tasksList.get(0);

                // A record is deleted when its activity is missing or not activated, when its task
                // is missing, or when the activity is not among the task's non-finalized
                // activities. Example: activity 5 is present and activated and task 9 is present,
                // but the related ids are [3, 4], so the record is deleted.
                if (activityTask == null || !activityTask.isActivated() || task == null || !activitiesIds.contains(activityTask.getId())) {
                    this.delete(suspendedActivityAndTask);
                }
            }
        }
    }

	/**
	 * Delegates to the DAO for the activity ids of the records that belong to the task.
	 */
	public Set<Long> retrieveActivitiesTaskIdsByTask(Task task) {
		return suspendedActivityAndTaskDAO.retrieveActivitiesIdsByTask(task);
	}

}
