package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.util.AppRuntime;

/**
 * Runs before the activity list opens. If a mandatory first-execution side-menu activity task
 * exists and has not run yet, that task comes first. Otherwise the activities are shown directly.
 */
public class ActionValidationsBeforeSelectTask extends LinkedAction {
	
	/**
	 * Field initializers run after super(activity), so getActivity() already returns the
	 * constructor's activity here.
	 */
	private ActivityTaskService activityTaskService = new ActivityTaskService(getActivity());
	private AppRuntime appRuntime = new AppRuntime(getActivity());
	private ActivityType activityType;
	private int mode;
	private Task task;
	
	public ActionValidationsBeforeSelectTask(Activity activity, ActivityType activityType, int mode, Task task) {
		super(activity);
		this.activityType = activityType;
		this.mode = mode;
		this.task = task;
	}

	@Override
	public void saveStateForRestore() {

	}

	@Override
	public void undoAction() {

	}

	@Override
	public void doAction() {
		
		//Carrega a atividade do menu lateral obrigatória como primeira execução
		ActivityTask activityTask = this.activityTaskService.retrieveMandatoryAsFirstExecutionSideMenuActivityTask();
		
		//Se não existe essa atividade, continua a execução normal.
		if (activityTask == null){
			// ActionShowActivities is started as a separate execution, not chained through the
			// result.
			this.executeAsynchronouslyNextAction();
			return;
		}
		
		//Se já foi executada, continua a execução normal.
		if (this.appRuntime.isMandatorySideMenuActivityTaskExecuted()){
			this.executeAsynchronouslyNextAction();
			return;
		}

		//Se existe e não foi executada, vai para a ação de executá-la
		ActionExecuteMandatoryAsFirstExecutionSideMenuActivityTask actionExecuteMandatoryAsFirstExecutionSideMenuActivityTask = new ActionExecuteMandatoryAsFirstExecutionSideMenuActivityTask(getActivity(), activityTask.getId());
		// On this path ActionShowActivities is not started here; only the mandatory task action is
		// chained.
		this.getResult().setNextAction(actionExecuteMandatoryAsFirstExecutionSideMenuActivityTask);
	}
	
	private void executeAsynchronouslyNextAction() {
		ActionShowActivities actionShowActivities = new ActionShowActivities(getActivity(), this.activityType, this.mode, this.task);
		actionShowActivities.execute();
	}
}
