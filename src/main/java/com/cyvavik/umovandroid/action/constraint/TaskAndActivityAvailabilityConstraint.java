package com.cyvavik.umovandroid.action.constraint;

import android.content.Context;

import com.cyvavik.umovandroid.action.ActionCancelActivityTask;
import com.cyvavik.umovandroid.action.ActionShowTasks;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.ValidationResult;
import com.cyvavik.umovandroid.service.TaskService;

/**
 * Blocks an action when the current task or activity is no longer available. The service's message
 * is shown, and the flow then redirects.
 */
public class TaskAndActivityAvailabilityConstraint implements ActionConstraint {
	
	private Task task;
	private ActivityTask activity;
	boolean useSingletonInstance;
	private TaskService taskService;
	

	public TaskAndActivityAvailabilityConstraint(Task task, ActivityTask activity) {		
		this.task = task;
		this.activity = activity;		
		useSingletonInstance = false;
	}//end constructor
	
	
	/**
	 * The no-argument form reads the task and activity from the shared TaskExecutionManager at
	 * every validate call, not at construction.
	 */
	public TaskAndActivityAvailabilityConstraint() {
		useSingletonInstance = true;
	}//end constructor

	
	/**
	 * An injected TaskService is used as is. Otherwise one is created from the action's activity
	 * on the first validate and reused afterwards.
	 */
	public void setTaskService(TaskService taskService) {
		this.taskService = taskService;
	}//end setTaskService()
	
	
	private TaskService getTaskService(Context context) {
		if (taskService == null) {
			taskService = new TaskService(context);
		}//end if
		
		return taskService;
	}//end getTaskService()
	
	@Override
	public ActionConstraintResult validate(LinkedAction action) {
		ActionConstraintResult result;		
		TaskExecutionManager taskExecutionManager = getTaskExecutionManager();

		ValidationResult resultValidation = getTaskService(action.getActivity()).validateTaskAndActivityAreStillAvailable(taskExecutionManager.getCurrentTask(),taskExecutionManager.getCurrentActivityTask() );
		
		if ( resultValidation.getStatus() ) {
			
			result = new ActionConstraintResult(true);
		
		}else {
			
			result = new ActionConstraintResult(false,resultValidation.getMessage());
			
			// With an activity in progress, the flow cancels it through ActionCancelActivityTask
			// with false. With only a task, it returns to the task list.
			if (taskExecutionManager.getCurrentActivityTask() != null) {
				result.setRedirectionAction(new ActionCancelActivityTask(action.getActivity(), false));
			}else {
				result.setRedirectionAction(new ActionShowTasks(action.getActivity()));
			}//end else
			
		}//end else		
		
		return result;
	}//end validate()

	
	/**
	 * Obtém o gerenciador de execução de tarefas.
	 * 
	 * <p>Caso após a construção do objeto não havia sido 
	 * informado se seria usado a instância singleton ou 
	 * não então será considerada a que seja usada a 
	 * instância singleton.
	 * 
	 * @return Gerenciador de execução de tarefas. 
	 * */
	private TaskExecutionManager getTaskExecutionManager() {
		TaskExecutionManager taskExecutionManager;
		
		if (useSingletonInstance) {
			taskExecutionManager = TaskExecutionManager.getInstance();
		}else {
			// A fresh manager holds the task and activity given to the constructor, so validation
			// checks those and not the singleton's current ones.
			taskExecutionManager = new TaskExecutionManager();
			taskExecutionManager.setCurrentTask(task);
			taskExecutionManager.setCurrentActivityTask(activity);
		}//end else
		
		return taskExecutionManager;
	}//end getTaskExecutionManager()

}//end TaskAndActivityAvailabilityConstraint
