package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.SuspendedActivityAndTaskService;

/**
 * Leaves the activity in execution. An activity that may be suspended is kept as suspended (to be
 * resumed where it stopped) and the flow goes on after the activity; any other one is cancelled,
 * after confirmation. When it comes from the navigation drawer, the chosen task is selected
 * afterwards.
 */
public class ActionSuspendOrCancelActivity extends LinkedAction {

	private boolean isActionSelectTaskFromNavigationDrawer;
	private Task selectedTaskFromNavigationDrawer;

	public ActionSuspendOrCancelActivity(Activity activity) {
		this(activity, false, null);
	}

	public ActionSuspendOrCancelActivity(Activity activity, boolean isActionSelectTaskFromNavigationDrawer, Task selectedTaskFromNavigationDrawer) {
		super(activity, true);
		this.isActionSelectTaskFromNavigationDrawer = isActionSelectTaskFromNavigationDrawer;
		this.selectedTaskFromNavigationDrawer = selectedTaskFromNavigationDrawer;
	}

	@Override
	public void doAction() {
		Task currentTask = TaskExecutionManager.getInstance().getCurrentTask();
		ActivityTask currentActivityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();

		if (currentActivityTask.canSuspendExecution() && !currentActivityTask.isConsultation()) {
			new SuspendedActivityAndTaskService(getActivity()).addActivityAsSuspended(currentActivityTask, currentTask);
			getResult().setFinishActivity(true);
			if (isActionSelectTaskFromNavigationDrawer) {
				getResult().setNextAction(new ActionSelectTask(getActivity(), selectedTaskFromNavigationDrawer, false, false));
			} else {
				getResult().setNextAction(new ActionFlowAfterCancelSuspendOrFinalizeActivityTask(getActivity(), currentTask, currentActivityTask));
			}
		} else {
			getResult().setNextAction(new ActionCancelActivityTask(getActivity(), true, isActionSelectTaskFromNavigationDrawer, selectedTaskFromNavigationDrawer));
		}
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}
}
