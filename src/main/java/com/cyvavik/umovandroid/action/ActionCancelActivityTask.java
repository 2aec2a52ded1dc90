/*
 * Cancels an activity task in progress, optionally after a confirmation prompt, and then hands
 * control to a follow-up action. run either shows the prompt, whose "yes" reaches cancelActivity
 * through onConfirmMessageYes, or calls cancelActivity directly. cancelActivity resolves the
 * activity historical and the activity task, either from the ActivityTask given to the constructor
 * plus a stored-data lookup or from TaskExecutionManager's current values, and passes them to
 * ActivityTaskService to cancel. doBackupOfPreviousState and doRollback snapshot and restore the
 * ExecutionState around the action.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityHistoricalService;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.service.ExecutionStateService;

import java.util.List;

public class ActionCancelActivityTask extends ActionBehavior {

	/**
	 * Snapshot written by doBackupOfPreviousState and saved back by doRollback; it stays null
	 * until the backup step has run.
	 */
	private ExecutionState backupOfPreviousExecutionState;
	private ActivityTypeService activityTypeService;
	private ActivityTask activityTask;
	private boolean showConfirmationMessage;
	/**
	 * Set only by the constructor that takes an ActivityTask. It makes cancelActivity use that
	 * task and load the historical from storage instead of reading the manager's current values.
	 */
	private boolean mustLoadActivityHistorical;
	/**
	 * When true, cancelling is followed by selecting selectedTaskFromNavigationDrawer rather than
	 * the normal post-cancel flow.
	 */
	private boolean isActionSelectTaskFromNavigationDrawer;
	private Task selectedTaskFromNavigationDrawer;
	
	
	/**
	 * Captures the manager's current activity task at construction time, so a later change of the
	 * current task does not affect the prompt settings read in run.
	 */
	public ActionCancelActivityTask(Activity activity, boolean showConfirmationMessage) {
		super(activity, true);
		this.activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
		this.showConfirmationMessage = showConfirmationMessage;
		this.activityTypeService = new ActivityTypeService(getActivity());
	}
	
	/**
	 * selectedTask is read only when isActionSelectTaskFromNavigationDrawer is true, so callers
	 * pass null otherwise.
	 */
	public ActionCancelActivityTask(Activity activity, boolean showConfirmationMessage, boolean isActionSelectTaskFromNavigationDrawer, Task selectedTask) {
		this(activity, showConfirmationMessage);
		this.isActionSelectTaskFromNavigationDrawer = isActionSelectTaskFromNavigationDrawer; 
		this.selectedTaskFromNavigationDrawer = selectedTask;
		this.activityTypeService = new ActivityTypeService(getActivity());
	}
	
	/**
	 * Always prompts and always looks the historical up by the current task and this activity
	 * task.
	 */
	public ActionCancelActivityTask(Activity activity, ActivityTask activityTask) {
		super(activity, true);
		this.activityTask = activityTask;
		this.showConfirmationMessage = true;
		this.mustLoadActivityHistorical = true;	
		this.activityTypeService = new ActivityTypeService(getActivity());
	}

	@Override
	public void run() {
		// Whether the prompt shows a cancellation code comes from the activity task, so
		// activityTask must be non-null here on every constructor path or this line throws.
		if (this.showConfirmationMessage) this.showConfirmMessage(getActivity().getResources().getString(R.string.confirmDelete), this.activityTask.isShowCodeForCancellation(), false);
		else this.cancelActivity();
	}
	
	@Override
	public void doBackupOfPreviousState() {
		this.backupOfPreviousExecutionState = new ExecutionStateService(getActivity()).getExecutionState();
	}

	@Override
	public void doRollback() {
		new ExecutionStateService(getActivity()).saveExecutionState(this.backupOfPreviousExecutionState);
	}

	@Override
	public void onConfirmMessageYes() {
		this.cancelActivity();
	}

	private void cancelActivity() {
		ActivityHistorical currentActivityHistorical = this.getActivityHistorical();
		Task currentTask = TaskExecutionManager.getInstance().getCurrentTask();
		ActivityTask currentActivityTask = this.mustLoadActivityHistorical ? this.activityTask : TaskExecutionManager.getInstance().getCurrentActivityTask();
		ActivityTaskService activityTaskService = new ActivityTaskService(getActivity());
		// The cancel works on the manager's current task. It uses the named activity task when the
		// caller gave one, else the manager's current activity task.
		activityTaskService.cancelActivity(currentActivityHistorical, currentActivityTask, currentTask, true);
		
		// The drawer case runs ActionSelectTask through executeProxyAction; otherwise the
		// follow-up is queued as the result's next action and receives the task and activity task
		// that were just cancelled.
		if(isActionSelectTaskFromNavigationDrawer) {
			this.executeProxyAction(new ActionSelectTask(getActivity(), selectedTaskFromNavigationDrawer, false, false));
		}else {
			this.getResult().setNextAction(new ActionFlowAfterCancelSuspendOrFinalizeActivityTask(getActivity(), currentTask, currentActivityTask));
		}
		
	}

	/**
	 * With mustLoadActivityHistorical, queries by the current task id and this activity task id
	 * and keeps the first row; an empty result gives null, which is then passed to the cancel
	 * unchanged.
	 */
	private ActivityHistorical getActivityHistorical() {
		ActivityHistorical returnValue = null;
		if (this.mustLoadActivityHistorical)
		{
			ActivityHistoricalService service = new ActivityHistoricalService(getActivity());
			List<ActivityHistorical> activityHistoricals = service.retrieveByTaskAndActivityTask(TaskExecutionManager.getInstance().getCurrentTask().getId(), this.activityTask.getId()).getQueryResult();
			returnValue = activityHistoricals.size() > 0 ? activityHistoricals.get(0) : null; 
		}
		else
			returnValue = TaskExecutionManager.getInstance().getCurrentActivityHistorical();
		return returnValue;
	}

}
