/*
 * Starts an activity task picked from the side menu when there is no real task behind it. A
 * generated task with a generated location is set as current in TaskExecutionManager, then
 * ActionSelectActivityTask takes over the selection. Only the downtime constraint is added.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.service.TaskService;

public class ActionExecuteSideMenuActivityTask extends LinkedAction {

	private ActivityTask activityTask;

	public ActionExecuteSideMenuActivityTask(Activity activity, ActivityTask activityTask) {
		super(activity);
		addConstraint(new DowntimeConstraint(getActivity()));
		this.activityTask = activityTask;
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void doAction() {
		TaskService taskService = new TaskService(getActivity());
		TaskExecutionManager.getInstance().setCurrentTask(taskService.createFakeTaskWithFakeLocation());

		getResult().setNextAction(new ActionSelectActivityTask(getActivity(), activityTask));
	}

	@Override
	public void undoAction() {

	}

}
