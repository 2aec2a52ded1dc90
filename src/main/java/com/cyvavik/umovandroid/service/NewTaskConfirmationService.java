/*
 * Builds and holds a pending new-task confirmation in a static field, so any instance sees the
 * last confirmation built or set through another.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.model.EnabledActivity;
import com.cyvavik.umovandroid.model.LocationQueryResult;
import com.cyvavik.umovandroid.model.NewTaskConfirmation;
import com.cyvavik.umovandroid.model.TaskType;

import java.util.List;

public class NewTaskConfirmationService extends Service {

	private static NewTaskConfirmation newTaskConfirmation;
	
	public NewTaskConfirmationService(Context context) {
		super(context);
	}
	
	/**
	 * Replaces any previous confirmation, copying the location's id, dates and observation plus
	 * the current sync counter; the task type id is set only when a task type is given.
	 */
	public void setNewTaskConfirmationForLocation(LocationQueryResult location, TaskType taskType) {
		newTaskConfirmation = new NewTaskConfirmation();
		newTaskConfirmation.setLocationId(location.getLocationId());
		newTaskConfirmation.setStartDate(location.getStartDate());
		newTaskConfirmation.setEndDate(location.getEndDate());
		newTaskConfirmation.setSyncCounter(SyncCounterAndVerbasService.getInstance(getContext()).getSyncCounter());
		newTaskConfirmation.setObservation(location.getObservation());
		if (taskType != null) {
			newTaskConfirmation.setTaskTypeId(taskType.getCentralId());
		}
	}

	/**
	 * Joins the activity ids with '@' and no trailing separator, so ids 4, 7 and 9 give "4@7@9"; a
	 * null or empty list gives an empty string.
	 */
	public void setNewTaskConfirmationForLocationUsingActivities(LocationQueryResult location, List<EnabledActivity> activities, TaskType taskType) {		
		setNewTaskConfirmationForLocation(location, taskType);
		StringBuilder sb = new StringBuilder();
		if (activities != null) {
			for (int i = 0; i < activities.size(); i++) {
				sb.append(activities.get(i).getId());
				if (i < activities.size() - 1) {
					sb.append('@');
				}
			}
		}	
		newTaskConfirmation.setActivitiesList(sb.toString());
	}
	
	public void setNewTaskConfirmation(NewTaskConfirmation newTaskConfirmation) {
		NewTaskConfirmationService.newTaskConfirmation = newTaskConfirmation;
	}

	/**
	 * Returns null until one of the setters has run.
	 */
	public NewTaskConfirmation getNewTaskConfirmation() {
		return newTaskConfirmation;
	}

}
