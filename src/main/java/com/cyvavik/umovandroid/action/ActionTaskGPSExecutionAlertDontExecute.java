/*
 * Handles the user declining to execute a task from a GPS proximity alert. It marks the task as
 * already alerted since entering its radius, drops the head of the alert queue, and filters out
 * obsolete alerts through TaskGPSExecutionService. If no alerts remain, the alert activity is
 * finished. Otherwise an intent carrying the remaining alerts as an array is set to show
 * ActivityTaskGPSExecutionAlert again.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.model.TaskGPSExecutionAlertData;
import com.cyvavik.umovandroid.service.TaskGPSExecutionService;
import com.cyvavik.umovandroid.service.TaskGPSStateService;
import com.cyvavik.umovandroid.view.ActivityTaskGPSExecutionAlert;

import java.util.LinkedList;
import java.util.List;

public class ActionTaskGPSExecutionAlertDontExecute extends LinkedAction {

	private long taskId;
	private List<TaskGPSExecutionAlertData> currentAlertDataQueue;
	
	public ActionTaskGPSExecutionAlertDontExecute(Activity activity, long taskId, List<TaskGPSExecutionAlertData> currentAlertDataQueue) {
		super(activity);
				
		this.taskId = taskId;
		this.currentAlertDataQueue = currentAlertDataQueue;
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {		
	}

	@Override
	public void doAction() {
		
		List<TaskGPSExecutionAlertData> currentAlertDataQueue = removeCurrentAndObsoletesAlertsFromQueue();
		
		if (currentAlertDataQueue.isEmpty()) {
			getResult().setFinishActivity(true);
		} else {
			refreshAlert(currentAlertDataQueue);
		}

	}
	
	private List<TaskGPSExecutionAlertData> removeCurrentAndObsoletesAlertsFromQueue() {
		TaskGPSExecutionService taskGPSExecutionService = new TaskGPSExecutionService(this.getActivity());		

		TaskGPSStateService taskGPSStateService = new TaskGPSStateService(getActivity());
		taskGPSStateService.markTaskAsAlertShownSinceEnteredRadius(this.taskId);
		
		// Works on a copy, so the list passed to the constructor is not modified; the first entry
		// is treated as the alert being dismissed.
		List<TaskGPSExecutionAlertData> newAlerts = new LinkedList<TaskGPSExecutionAlertData>(this.currentAlertDataQueue);
		// The guard keeps remove(0) from throwing when the queue is empty.
		if (!newAlerts.isEmpty()) {
			newAlerts.remove(0);
		}
		
		return taskGPSExecutionService.filterObsoleteAlertDataFromList(newAlerts);
	}
	
	private void refreshAlert(List<TaskGPSExecutionAlertData> currentAlertDataQueue) {
		
		Intent intent = new Intent(this.getActivity(), ActivityTaskGPSExecutionAlert.class);
		TaskGPSExecutionAlertData[] alertDataArray = new TaskGPSExecutionAlertData[currentAlertDataQueue.size()];
		currentAlertDataQueue.toArray(alertDataArray);
		intent.putExtra("com.cyvavik.umovandroid.view.ActivityTaskGPSExecutionAlert.alertDataArrayNew", alertDataArray);					
		// NO_HISTORY keeps this alert out of the back stack, and SINGLE_TOP reuses an alert
		// activity already on top instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		getResult().setIntent(intent);
	}

}
