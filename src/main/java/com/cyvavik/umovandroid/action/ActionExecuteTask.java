/*
 * Starts execution of the task held by TaskExecutionManager: it validates the task, calls
 * onTaskStarted, optionally synchronizes first, then routes to the task's activities according to
 * the flow given at construction. doBackupOfPreviousState records whether the task already had a
 * begin-execution historical, and doRollback uses that flag to undo only a historical that did not
 * exist before this action. Outcomes are handed back through getResult() as a next action, an
 * intent, a message or the undo flag, or by running another action directly.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.ValidationResult;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskExecutionHistoricalService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.sync.ForegroundSyncController;
import com.cyvavik.umovandroid.sync.SyncListener;
import com.cyvavik.umovandroid.util.FlowWithManyActivities;

import java.util.Arrays;
import java.util.List;

public class ActionExecuteTask extends ActionBehavior {

	/**
	 * Values for the flow constructor argument, switched on in goToActivities; any other value
	 * means nothing is routed once the activities are retrieved.
	 */
	public static final int FORWARD_FLOW = 1;
	public static final int BACK_FLOW = 0;
	/**
	 * Optional preset activity: in forward flow, when the first activity is not executed
	 * automatically, only this one is opened instead of the activity list.
	 */
	private ActivityTask activityToExecute;
	private int flow;
	/**
	 * Filled by doBackupOfPreviousState; false means any begin historical present at rollback time
	 * came from this execution.
	 */
	private boolean backupOfHasBeginExecutionHistoricalFlag;
	private TaskService taskService;
	private PhoneParametersService phoneParametersService;
	private FeatureToggleService featureToggleService;

	public ActionExecuteTask(Activity activity, int flow) {
		super(activity, true);
		addConstraint(new TaskAndActivityAvailabilityConstraint());

		addConstraint(new DowntimeConstraint(getActivity()));

		this.flow = flow;

		taskService = new TaskService(activity);
		phoneParametersService = new PhoneParametersService(activity);
		featureToggleService = new FeatureToggleService();
	}

	@Override
	public void run() {
		final Task task = TaskExecutionManager.getInstance().getCurrentTask();

		taskService.removeExecutionBeginHistoricalFromTaskIfNeeded(task);
		ValidationResult validationResult = taskService.validateTaskBeforeExecution(task, taskService.getTasksToShowOnActivityTasks(null));

		if (validationResult.getStatus()) {
			boolean canExecute = false;
			// Synchronize first only when the task has no begin historical yet and the system
			// parameters demand immediate sending.
			if (!task.hasBeginExecutionHistorical()
					&& mustSendExecutionHistoricalNow()) {
				canExecute = true;
			}

			// Called before the branch, so the task is marked started whether or not a sync runs
			// first.
			taskService.onTaskStarted(task);
			if (canExecute) {
				synchronizeAndGoToActivities(task);
			} else {
				goToActivities(task);
			}
		} else {
			backToTasksListWhenValidationFailed(validationResult);
		}
	}

	private void backToTasksListWhenValidationFailed(ValidationResult validationResult) {

		// Undo is set at once, but the return to the task list waits until the user dismisses the
		// validation message.
		getResult().setUndo(true);

		ActionMessage message = new ActionMessage(null, validationResult.getMessage(), new ActionMessage.ActionMessageCallback() {
			@Override
			public void onMessageDismissed(boolean ok) {
				getResult().setNextAction(new ActionShowTasks(getActivity()));
			}
		});
		getResult().setMessage(message);
	}

	@Override
	public void doBackupOfPreviousState() {
		backupOfHasBeginExecutionHistoricalFlag = TaskExecutionManager
				.getInstance().getCurrentTask().hasBeginExecutionHistorical();
	}

	@Override
	public void doRollback() {
		Task task = TaskExecutionManager.getInstance().getCurrentTask();
		// A historical that existed before this action ran is kept; only one created by it is
		// removed.
		if (!backupOfHasBeginExecutionHistoricalFlag) {
			rollbackCreationOfExecutionBeginHistorical(task);
		}
	}

	private boolean mustSendExecutionHistoricalNow() {
		// Sync mode 0 means the begin historical is sent now; any other value defers it.
		return new SystemParametersService(getActivity()).getSystemParameters().getSyncModeTaskBeginHistorical() == 0;
	}

	private void rollbackCreationOfExecutionBeginHistorical(Task task) {
		TaskExecutionHistoricalService taskExecutionHistoricalService = new TaskExecutionHistoricalService(getActivity());
		taskExecutionHistoricalService.deleteExecutionBeginHistoricalByTask(task);

		// Clearing the start time and flag, then persisting with update, keeps the stored task
		// consistent with the deleted historical.
		task.setStartDateAndTime("");
		task.setHasBeginExecutionHistorical(false);

		taskService.update(task);
	}

	private void synchronizeAndGoToActivities(final Task task) {
		final ForegroundSyncController foregroundSyncController = new ForegroundSyncController(getActivity(), getProcessingDialog(), 2, new SyncListener() {

			@Override
			public void onSyncBegin() {

			}

			@Override
			public void onSyncEnd(boolean autenticationError, SyncResult result, boolean inconsistentData) {
				runAndCheckResult(new Runnable() {
					@Override
					public void run() {
						// After the sync, the task no longer being found locally is treated as a
						// cancellation: show the message, go back to the tasks and roll back.
						if (taskWasCanceled(task)) {
							String message = LanguageService.getValue(getActivity(), "messages.taskWasCanceled");
							showMessage(message, new ActionShowTasks(getActivity()));
							rollbackAction();
						} else {
							goToActivities(task);
						}
					}
				});
			}

			@Override
			public ActionBehavior getActionBehavior() {
				return null;
			}

			@Override
			public String getDataOnlineQuery() {
				return null;
			}
		});
		foregroundSyncController.sync();
	}

	private boolean taskWasCanceled(Task task) {
		// An empty query result for this task counts as canceled.
		return taskService.retrieve(task).getQueryResult().size() == 0;
	}

	protected void goToActivities(Task task) {
		ActivityTaskService activityTaskService = new ActivityTaskService(
				getActivity());
		DataResult<ActivityTask> result = activityTaskService
				.retrieveActivitiesFromTaskAndSetAsIncompletedIfNecessary(task);

		// If the activities cannot be retrieved, the failure message is shown and the action is
		// rolled back.
		if (result.isOk()) {

			switch (flow) {
			case BACK_FLOW:
				// In back flow, a task whose first activity runs automatically returns to the task
				// list with FLOW_BACK rather than reopening that activity.
				if (taskService.mustExecuteFirstActivityAutomaticallyForTask(task)) {
					backFlowWithOnlyOneActivityTask();
				} else {
					generalFlowWithManyActivitiesTask(result);
				}
				break;
			case FORWARD_FLOW:
				// Checked before any activity is opened: if automatic time zone and date settings
				// are required, the action is rolled back and the settings message action follows.
				if (phoneParametersService.mustAllowAutomaticTimeZoneAndDateAndTimeAndroidSettings()) {
					rollbackAction();
					getResult().setNextAction(new ActionShowAutomaticTimeZoneAndDateAndTimeMessage(getActivity()));
				} else if (taskService.mustExecuteFirstActivityAutomaticallyForTask(task)) {
					forwardFlowWithOnlyOneActivityTask(result.getQueryResult());
				} else if (activityToExecute != null) {
					// Wraps the preset activity in a one-element list so it follows the same
					// single-activity path.
					forwardFlowWithOnlyOneActivityTask(Arrays.asList(activityToExecute));
				} else {
					generalFlowWithManyActivitiesTask(result);
				}
				break;
			}
		} else {
			showMessage(result.getMessage());
			rollbackAction();
		}
	}

	private void backFlowWithOnlyOneActivityTask() {
		TaskExecutionManager.clearExecution();
		this.executeNewAction(new ActionShowTasks(getActivity(), ActionShowTasks.FLOW_BACK));
	}

	protected void forwardFlowWithOnlyOneActivityTask(List<ActivityTask> activities) {
		// Opens the first entry of the list, e.g. the first retrieved activity when auto-execution
		// applies.
		executeProxyAction(new ActionSelectActivityTask(getActivity(), activities.get(0)));
	}
	
	protected void generalFlowWithManyActivitiesTask(DataResult<ActivityTask> result) {
		// The feature toggle picks between showing the activities inside the task list action and
		// an intent built by FlowWithManyActivities.
		if (featureToggleService.getFeatureToggle().isEnableMaterialDesignInterface()) {
			ActionShowTasks nextAction = new ActionShowTasks(getActivity());
			nextAction.setShowActivitiesTasksForSelectedTask(true);

			getResult().setNextAction(nextAction);
		} else {
			Intent intent = new FlowWithManyActivities(getActivity()).generalFlowWithManyActivitiesTask(result);
			getResult().setIntent(intent);
		}
	}

	/**
	 * Must be set before run for it to affect forward flow.
	 */
	public void setActivityToExecute(ActivityTask activityToExecute) {
		this.activityToExecute = activityToExecute;
	}

}
