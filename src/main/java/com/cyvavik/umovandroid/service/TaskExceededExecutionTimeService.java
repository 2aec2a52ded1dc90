/*
 * Detects tasks that run longer than a per-task limit in minutes. It keeps one tracking row per
 * task, holding a timestamp and an already-exceeded flag. The row is created when an activity
 * first starts on a task. It is removed when a cancel leaves the task with no executed activity,
 * unless the canceled activity is the time-exceeded trigger. verifyAllTasks runs only when a
 * time-exceeded template activity exists. It compares the current time with each row's timestamp
 * plus the task's limit, and on overrun it re-stamps the row as exceeded and executes the template
 * automatically. The start and cancel handlers lock on the class object, so they serialize across
 * instances.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.TaskExceededExecutionTimeDAO;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.type.CustomFieldStructuralFunctionType;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskExceededExecutionTime;
import com.cyvavik.umovandroid.model.TaskIdChange;
import com.cyvavik.umovandroid.type.ActivityTaskStructuralFunctionType;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TaskExceededExecutionTimeService extends CrudService<TaskExceededExecutionTime> {

	
	
	public TaskExceededExecutionTimeService(Context context) {
		super(new TaskExceededExecutionTimeDAO(context));
		
	}

	/**
	 * Checking is enabled only when a template activity with the time-exceeded structural function
	 * is configured.
	 */
	public boolean mustCheckTaskTimeExceeded(){
		ActivityTaskService activityTaskService;
		ActivityTask timeExceededTemplateActivity;
		
		activityTaskService = getServiceProvider().getService(ActivityTaskService.class);
		
		timeExceededTemplateActivity = activityTaskService.retrieveTemplateActivity(ActivityTaskStructuralFunctionType.EXECUTION_TIME_EXCEEDED);
		
		return null != timeExceededTemplateActivity;
	}
	
	/**
	 * For each tracking row whose deadline has passed, this creates the exceeded record and runs
	 * the template. That step re-stamps the row with the current time, so the next overrun for the
	 * task is counted from that moment.
	 */
	public void verifyAllTasks(){
		if(this.mustCheckTaskTimeExceeded()){
			
			log("Verifying historicals...");
			List<TaskExceededExecutionTime> verifications = (retrieveAll()).getQueryResult();
			log("Tasks to verify: " + verifications.size());
			
			for (TaskExceededExecutionTime taskTimeExceeded : verifications) {
				log("Checking task " + taskTimeExceeded.getTaskId());
				
				boolean timeExceeded = hasTaskExceededExecutionTimeSinceLastVerificaton(taskTimeExceeded);
				if (timeExceeded) {
					createTimeExceedHistorical(taskTimeExceeded.getTaskId());
				} else {
					log("Time didn't passed yet.");
				}
				
			}
		}else{
			log("Nothing to verify");
		}
	}
	
	
	public void onActivityStartedOnTask(Task task) {
		 // Locks the runtime class object rather than the instance, so check-then-create here
		 // cannot race with another instance's start or cancel handler.
		 synchronized (getClass()) {
			 boolean alreadyVerifiedForTask;
		 
	    	// Any existing row means the task is already tracked. The original timestamp is kept
	    	// and not refreshed on later starts.
	    	alreadyVerifiedForTask = ((TaskExceededExecutionTimeDAO)this.getDAO()).getRecordsCountForTaskId(task.getId())>0;
	    	if(alreadyVerifiedForTask == false){
	    		// não existe validações para a tarefa, então precisará ser feita a adição
	    		createOrUpdateTaskExceededExecutionTime(task.getId(), false);
	    	}
		 }
	}
	
	/**
	 * Acts only when both arguments are non-null. It deletes the task's tracking row when no
	 * activity on the task is executed and the canceled activity is not the time-exceeded trigger.
	 */
	public void onActivityCanceledOnTask(ActivityTask activityTask,Task task) {
		 synchronized (getClass()) {
			if(null!=activityTask && null!=task){
				TaskActivityTaskRelationshipService relationshipService;
				boolean hasExecutedActivity;
				boolean isTherTrigger;
				
				relationshipService = getServiceProvider().getService(TaskActivityTaskRelationshipService.class);
				
				// Verifica se alguma atividade da tarefa está marcada como executada na relação
				hasExecutedActivity = relationshipService.isThereSomeExecutedActivity(task.getId());
				
				// Compares the template's type value with the activity's template type. A null
				// template type on the activity simply gives false.
				isTherTrigger = ActivityTaskStructuralFunctionType.EXECUTION_TIME_EXCEEDED.getType().equals(activityTask.getActivityTaskTemplateType());
				
				if(!hasExecutedActivity && !isTherTrigger) {
					// Nenhuma atividade executada e a atividade cancelada não é o gatilho
					// de tempo excedido: remove a tarefa da tabela de verificação de SLA
					deleteByTaskId(task.getId());
				}
				
			}
		 }
	}
	
	/**
	 * Does nothing when the task cannot be retrieved, or when the template has been removed since
	 * mustCheckTaskTimeExceeded ran.
	 */
	private void createTimeExceedHistorical(long taskId) {
		TaskService taskService;
		ActivityTaskService activityTaskService;
		AutomaticActivityExecutionService automaticExecutionService;
		Task task;
		
		taskService = getServiceProvider().getService(TaskService.class);
		
		task = taskService.retrieveTaskWithLocal(taskId);
		if(null !=task){
			log("Task exceeded limit time: " + task.getId() + " " + task.getDescription());
			// realiza a execução automática da atividade de tempo excedido
			activityTaskService = getServiceProvider().getService(ActivityTaskService.class);
			
			ActivityTask template = activityTaskService.retrieveTemplateActivity(ActivityTaskStructuralFunctionType.EXECUTION_TIME_EXCEEDED);
			
			if (null != template) {
				// marca o tempo da tarefa como excedido
				createOrUpdateTaskExceededExecutionTime(task.getId(),true);
				
				//executa a activity
				automaticExecutionService = getServiceProvider().getService(AutomaticActivityExecutionService.class);

				automaticExecutionService.executeAndFinishActivityAutomatically(template,task);
			}
		}
	
	}

	/**
	 * Builds an unsaved row for the task, stamped with the current time in the internal date
	 * format.
	 */
	public TaskExceededExecutionTime makeTaskExceededExecutionTime(long taskId, boolean exceededTime) {
		DateFormatter dateFormatter ;
		TaskExceededExecutionTime taskTimeExceeded;
		
		taskTimeExceeded = new TaskExceededExecutionTime();
		taskTimeExceeded.setTaskId(taskId);

		dateFormatter = new DateFormatter();
		taskTimeExceeded.setDateAndTime(dateFormatter.convertDateAndTimeToStringInternalFormat(new Date()));
		taskTimeExceeded.setTimeAlreadyExceeded(exceededTime);
		

		
		return taskTimeExceeded;
		
	}
	
	
	/**
	 * Always stamps the current time, so calling it on an existing task also resets that task's
	 * timestamp.
	 */
	private void createOrUpdateTaskExceededExecutionTime(long taskId,boolean exceededTime) {
		TaskExceededExecutionTime taskTimeExceeded;
		
		taskTimeExceeded = makeTaskExceededExecutionTime(taskId,exceededTime);

		this.createOrUpdate(taskTimeExceeded);
	}


    /**
     * Builds a record that has only the task id set and passes it to the generic delete.
     */
    public void deleteByTaskId(long taskId) {
		TaskExceededExecutionTime taskTimeExceeded;
		
		taskTimeExceeded = new TaskExceededExecutionTime();
		taskTimeExceeded.setTaskId(taskId);
		
		this.delete(taskTimeExceeded);
	}

    /**
     * Each task id is renamed by its own DAO call, in list order.
     */
    public void changeTaskIds(List<TaskIdChange> taskIdChanges) {
        TaskExceededExecutionTimeDAO dao = (TaskExceededExecutionTimeDAO) this.getDAO();

        for (TaskIdChange taskIdChange : taskIdChanges) {
            dao.changeTaskId(taskIdChange.getCurrentId(), taskIdChange.getNewId());
        }
    }
	
	/**
	 * A null or empty timestamp counts as exceeded straight away. Otherwise the stored timestamp
	 * is parsed and checked against the task's limit.
	 */
	public boolean hasTaskExceededExecutionTimeSinceLastVerificaton(TaskExceededExecutionTime taskTimeExceededFounded){

		boolean needsVerification;
		Date lastVerification;
		DateFormatter dateFormatter;
		String lastVerificationString;
		
		lastVerificationString = taskTimeExceededFounded.getDateAndTime();
		
		if(lastVerificationString != null && lastVerificationString.length() > 0){
			dateFormatter = new DateFormatter();
			lastVerification = dateFormatter.convertStringInternalFormatToDateAndTime(lastVerificationString);

			needsVerification = this.wasExceededTimePassedSinceDate(taskTimeExceededFounded.getTaskId(), lastVerification);
		}else{
			needsVerification = true;
		}

		return needsVerification;
	}
	
	
	/**
	 * Adds the task's limit in minutes to the reference date and reports true only when the
	 * current time is strictly later. For example, a 10:00 reference with a 30-minute limit gives
	 * a 10:30 deadline: 10:31 is exceeded, 10:30:00.000 exactly is not. A task with no limit value
	 * is never exceeded.
	 */
	private boolean wasExceededTimePassedSinceDate(long taskId, Date date){
		// verifica se o tempo limite de execução já foi alcançado
		// considerando a verificação anterior
		
		Date currentTime;
		Calendar calendar;
		boolean exceeded;
		Integer maxMinutes;
		
		exceeded = false;
		
		calendar = Calendar.getInstance();
		maxMinutes = getMaxMinutes(taskId);
		
		currentTime = new Date();
		//pega o max Minuts definido pelo campo do servidor, para posteriormente comparar o tempo passado.
		

		if(null!=maxMinutes){
			calendar.setTime(date);
			calendar.add(Calendar.MINUTE, maxMinutes);
			
			if(currentTime.compareTo(calendar.getTime())>0){
				exceeded = true;
			} 
		}
		
		return exceeded;
	}
	
	/**
	 * Reads the task's integer custom field that has the time-exceeded structural function. The
	 * result is null when the task has no such value.
	 */
	private Integer getMaxMinutes(long taskId){
		Integer max;

		max = getServiceProvider().getService(CustomFieldValueService.class).retrieveIntStructuralCustomFieldValue(CustomFieldEntityType.TASK, CustomFieldStructuralFunctionType.EXECUTION_TIME_EXCEEDED, taskId);

		return max;
	}

	// log desativado
	private void log(String s){
	}


}
