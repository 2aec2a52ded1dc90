/*
 * Decides whether cancelling the current activity from the sections screen needs a confirmation,
 * then chains to ActionCancelActivityTask, which does the actual cancel. doAction reads the
 * manager's current activity historical and only sets the next action.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.service.FieldHistoricalService;

public class ActionCancelActivityTaskFromSectionsAndConference extends LinkedAction {
	
	private FieldHistoricalService fieldHistoricalService;
	
	public ActionCancelActivityTaskFromSectionsAndConference(Activity activity) {
		super(activity, true);
		this.fieldHistoricalService = new FieldHistoricalService(getActivity());
	}

	/**
	 * Nothing to save or undo: doAction changes no stored data, it only sets the next action.
	 */
	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void doAction() {
		boolean showConfirmationMessage = false;
		boolean isActionSelectTaskFromNavigationDrawer = false;
		ActivityHistorical activityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();
		// pede confirmacao somente se ja existirem fieldhistoricals na atividade
		boolean thereAreFieldHistoricalsForActivityHistoricalLoadRecord = this.fieldHistoricalService.thereAreFieldHistoricalsForActivityHistorical(activityHistorical);
		showConfirmationMessage = thereAreFieldHistoricalsForActivityHistoricalLoadRecord;
		
		// Not a navigation-drawer cancel, so the selected-task argument is null and is never read
		// by ActionCancelActivityTask.
		this.getResult().setNextAction(new ActionCancelActivityTask(getActivity(), showConfirmationMessage, isActionSelectTaskFromNavigationDrawer, null));
	}

}
