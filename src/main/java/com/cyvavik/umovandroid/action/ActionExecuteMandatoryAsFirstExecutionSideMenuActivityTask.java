/*
 * Looks up an activity task by id and shows its side-menu mandatory-first-execution message. Only
 * a confirmed dismissal chains ActionExecuteSideMenuActivityTask for that task. Nothing shared is
 * changed, so undo and state saving are empty.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.type.ActionMessageType;

public class ActionExecuteMandatoryAsFirstExecutionSideMenuActivityTask extends LinkedAction {

	////////////////////////////////////////////////////////////////////////////////////	
	//	ATTRIBUTES
	////////////////////////////////////////////////////////////////////////////////////	
	private long mandatoryAsFirstExecutionSideMenuActivityTaskId;
	/**
	 * Field initializers run after the super constructor call, so getActivity() here returns what
	 * super(activity) stored.
	 */
	private ActivityTaskService activityTaskService = new ActivityTaskService(this.getActivity());

	
	
	////////////////////////////////////////////////////////////////////////////////////	
	//	BUSINESS
	////////////////////////////////////////////////////////////////////////////////////	
	public ActionExecuteMandatoryAsFirstExecutionSideMenuActivityTask(Activity activity, long mandatoryAsFirstExecutionSideMenuActivityTaskId) {
		super(activity);
		this.mandatoryAsFirstExecutionSideMenuActivityTaskId = mandatoryAsFirstExecutionSideMenuActivityTaskId;
	}


	@Override
	public void doAction() {

		// Declared final so the anonymous callback below can capture it and pass it on to the
		// side-menu action.
		final ActivityTask activityTask = this.activityTaskService.retrieveById(mandatoryAsFirstExecutionSideMenuActivityTaskId);
		
		String mandatoryFirstExecutionMessage = activityTask.getAdditionalSettingsActivityTask().getSideMenuMandatoryFirstExecutionMessage();
		
		// The message has an empty title; only the text comes from the task's additional settings.
		this.getResult().setMessage(new ActionMessage("", mandatoryFirstExecutionMessage, ActionMessageType.SIMPLE, new ActionMessage.ActionMessageCallback() {
			
			@Override
			public void onMessageDismissed(boolean confirmed) {
				// A dismissal without confirmation chains nothing, so the side-menu task does not
				// run.
				if(confirmed)
					getResult().setNextAction(new ActionExecuteSideMenuActivityTask(getActivity(), activityTask));
				
			}
		}));
	}

	
	
	////////////////////////////////////////////////////////////////////////////////////	
	//	CANCEL RESTORE
	////////////////////////////////////////////////////////////////////////////////////	
	@Override
	public void undoAction() {}

	@Override
	public void saveStateForRestore() {}

}
