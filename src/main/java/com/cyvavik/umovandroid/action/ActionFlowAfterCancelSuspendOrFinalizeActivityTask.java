/*
 * Picks the next action once an activity of a task has ended. doAction goes to the task list when
 * the task no longer exists or when mustShowTasks holds. Otherwise it makes the task current again
 * and opens either the task execution screen or the activity list, depending on the old-UI feature
 * toggle.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.component.additionalsettings.AdditionalSettingsActivityTask;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.TaskService;

public class ActionFlowAfterCancelSuspendOrFinalizeActivityTask extends LinkedAction {

	private Task currentTask;
	private ActivityTask currentActivityTask;
	private ActivityTypeService activityTypeService;
	/**
	 * Read once at construction; only isOldUIVersion is consulted.
	 */
	private FeatureToggle featureToggle;
	
	public ActionFlowAfterCancelSuspendOrFinalizeActivityTask(Activity activity, Task currentTask, ActivityTask currentActivityTask) {
		super(activity);
		
		this.currentTask = currentTask; 
		this.currentActivityTask = currentActivityTask;
		
		this.activityTypeService = new ActivityTypeService(this.getActivity());
		this.featureToggle = new FeatureToggleService(this.getActivity()).getFeatureToggle();
	}

	/**
	 * Left empty: this action has nothing to undo or save for restore.
	 */
	@Override
	public void undoAction() {
		
	}

	@Override
	public void saveStateForRestore() {
		
	}

	@Override
	public void doAction() {
		TaskService taskService = new TaskService(this.getActivity());

        if(taskService.taskStillExists(this.currentTask)){
            if (this.mustShowTasks()) {
                this.getResult().setNextAction(new ActionShowTasks(this.getActivity()));
            } else {
                // Restores the task as current before the next screen is chosen.
                TaskExecutionManager.getInstance().setCurrentTask(this.currentTask);

                if (this.featureToggle.isOldUIVersion()) {
                    this.getResult().setNextAction(new ActionExecuteTask(this.getActivity(), ActionExecuteTask.BACK_FLOW));
                }
                else{
					this.getResult().setNextAction(new ActionShowActivities(this.getActivity(), TaskExecutionManager.getInstance().getCurrentActivityType(),
							2, this.currentTask));
                }
            }
        }
        else{
            this.getResult().setNextAction(new ActionShowTasks(this.getActivity()));
        }
	}

	/**
	 * True when the activity's type has the lateral-menu structural function. Otherwise it is true
	 * when the activity has the creation-location structural function, or when its additional
	 * settings exist and mark it as a side menu. A null activity type falls through to the second
	 * check. Because && binds tighter than ||, a null additionalSettings just makes the second
	 * operand false.
	 */
	public boolean mustShowTasks(){
		ActivityType activityType = this.activityTypeService.retrieveById(this.currentActivityTask.getActivityTypeId());

		if(activityType != null && activityType.isStructuralFunctionMenuLateral()){
			return true;
		}
		else{
			AdditionalSettingsActivityTask additionalSettings = this.currentActivityTask.getAdditionalSettingsActivityTask();
			
			return this.currentActivityTask.isCreationLocationStructuralFunction() || 
					!(additionalSettings == null) && additionalSettings.isSideMenu();			
		}
	}
}
