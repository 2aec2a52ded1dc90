package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.expressions.flow.ExpressionsFlow;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldsPage;
import com.cyvavik.umovandroid.model.GeneralStatusAndMessage;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SyncHeader;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.ValidationResult;
import com.cyvavik.umovandroid.sync.BackgroundSyncController;
import com.cyvavik.umovandroid.type.UMovTroublesOnExecutionLogCategory;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;

import java.util.List;

/** 
 * Service to execute an activity automatically.
 */
public class AutomaticActivityExecutionService extends Service {
	
	public AutomaticActivityExecutionService(Context context) {
		super(context);
	}
	
	/**
	 * Executes the Activity using a UMovApplication.getInstance().executeSynchronized(Runnable r).
	 *
	 * @param activityTask the activity task to be executed
	 * @param task the task that contains the activity to be executed
	 */
	public void executeAndFinishActivityAutomaticallySynchronizedToApp(
			final ActivityTask activityTask, 
			final Task task) {
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				executeAndFinishActivityAutomatically(activityTask, task);
			}
		};
		UMovApplication.getInstance().executeSynchronized(runnable);
	}

	/**
	 * Executes the Activity automatically.
	 *
	 * @param activityTask the activity task to be executed
	 * @param task the task that contains the activity to be executed
	 */
	public void executeAndFinishActivityAutomatically(ActivityTask activityTask, Task task){
		TaskExecutionManager execution = null;
		try {
			
			TaskService taskService = getServiceProvider().getService(TaskService.class);
			// Reloads the task with its local data and reassigns the parameter, so every later
			// step and the log use the reloaded task. If this call throws, the failure log names
			// the task as it was passed in.
			task = taskService.retrieveTaskWithLocal(task.getId());
			
			// Returns without cancelling, because no execution or historical has been created yet.
			if(! startTask(task, activityTask))
				return;

			execution = createExecution(activityTask, task);
			executeActivity(activityTask, execution);
			
		} catch ( Exception e) {
			
			// If cancelling also fails, the cancel exception is printed instead of the original
			// one. The logged text is the same in both cases.
			Exception error = e;
			try {
				cancelActivityExecution(execution);
			} catch (Exception e1) {
				error = e1;
			}
			
			addLog(activityTask, task, "Can't execute the activity automatically." );
			error.printStackTrace();
		}

	}

	private TaskExecutionManager createExecution(ActivityTask activityTask,
			Task task) {
		
		ActivityHistoricalService activityHistoricalService = getServiceProvider().getService(ActivityHistoricalService.class);
		
		TaskExecutionManager execution = new TaskExecutionManager();
		execution.setCurrentTask(task);
		execution.setCurrentActivityTask(activityTask);
		
		// Expects createHistorical to return at least one row. An empty result makes get(0) throw,
		// and the outer catch handles it.
		ActivityHistorical historical = activityHistoricalService
				.createHistorical(task, activityTask, true).getQueryResult().get(0);
		execution.setCurrentActivityHistorical(historical);
		ExpressionsController expressionsController = new ExpressionsController(getContext());
		execution.setExpressionsController(expressionsController);
		
		return execution;
	}
	
	/**
	 * Starts the task if it passes the validation before execution;
	 * otherwise logs the validation message.
	 *
	 * @param task the task that can be started
	 * @return true, if the task can be started
	 */
	private boolean startTask(Task task, ActivityTask activityTask) {
		
		TaskService taskService = getServiceProvider().getService(TaskService.class);
		ValidationResult validationResult = taskService.validateTaskBeforeExecution(task);
		
		if( validationResult.getStatus() )
			taskService.onTaskStartedInBackground(task, activityTask);
		else
			addLog(null, task, validationResult.getMessage() );
		return validationResult.getStatus();
	}
	
	/**
	 * Executes the activity. 
	 * - Validates if the current activity needs the previous activities;
	 * - Executes the first expression for the activity;
	 * - Executes the first expression for each section of the activity;
	 * - Executes the first expression for each item of each section if the
	 *   section uses a default item;
	 * - sends the data;
	 *
	 * @param activityTask the activity task
	 * @param execution the actual task execution
	 */
	private void executeActivity(ActivityTask activityTask,
			TaskExecutionManager execution) {
		
		SectionService sectionService = getServiceProvider().getService(SectionService.class);
		FieldService fieldService = getServiceProvider().getService(FieldService.class);
		ActivityTaskService activityTaskService = getServiceProvider().getService(ActivityTaskService.class);
		
		activityTaskService.onActivityStarted(execution.getCurrentTask());
		
		boolean ok = checkPreviousActivities(activityTask, execution.getCurrentTask());
		
		if( ok ) {
			
			ExpressionsFlow expressionsFlow = 
					execution.getExpressionsController()
							 .executePreActivityExpressions(activityTask.getId(), execution);
			GeneralStatusAndMessage generalStatusAndMessage = checkFormulasResult(execution, expressionsFlow);
			ok = generalStatusAndMessage.isOk();
			
			if( ok ) {
				
				List<Section> sections = sectionService.retrieveSectionsFromActivity(activityTask).getQueryResult();
				
				List<Field> fields = fieldService.loadCurrentActivityFields(activityTask).getQueryResult();
				execution.setCurrentSections(sections);
				execution.setCurrentActivityFields(fields);
				
				// Sections run in order. A section that fails is cancelled, but the loop goes on
				// and the activity is still finalized.
				for( Section section : sections ) {
					
					executeSection(section, execution);
				}
				
				finalizeActivity(activityTask, execution);
			}
		}
		
		// One cancel point covers both a failed ancestor check and failed pre-activity
		// expressions. When finalizeActivity fails it cancels by itself, because ok stays true
		// here.
		if( ! ok ) {
			cancelActivityExecution(execution);
		}
	}
	
	/**
	 * Executes a section of an activity. Verify if the section uses a default item.
	 *
	 * @param section the section that will be executed
	 * @param execution the actual task execution
	 */
	private void executeSection(Section section, TaskExecutionManager execution) {

		SectionService sectionService = getServiceProvider().getService(SectionService.class);
		
		ExpressionsFlow expressionsFlow = 
				execution.getExpressionsController()
						.executePreSectionValueExpressions(section.getId(),
							                               execution);
		GeneralStatusAndMessage generalStatusAndMessage = checkFormulasResult(execution, expressionsFlow);
		boolean ok = generalStatusAndMessage.isOk();
		
		// The validation expressions run even when the value expressions already failed, because
		// &= always evaluates its right side.
		ok &= checkFormulasResult(execution,
				execution.getExpressionsController()
						 .executePreSectionValidationExpressions(section.getId(), 
								                                 execution))
						                                  .isOk();
		
		if( ok ) {
			
			execution.setCurrentSection(section);
			
			// Must run before isUsesDefaultItem is read below. Sections without a default item
			// only get their expressions run, and no item is executed.
			sectionService.checkSectionUsingDefaultItem(section);
			
			if( section.isUsesDefaultItem() ){
				Item defaultItem = section.getDefaultItem();
				executeItem(defaultItem, execution, false);
			}
		}
		else {
			cancelSection(section, execution);
		}
	}
	
	/**
	 * Executes one item for the section.
	 * 
	 * @param item the item that will be executed
	 * @param execution the execution that is executing the task
	 * @param verifyIfItemsCountEqualsMaxItem if true, it will verify if the
	 *        section is completed
	 * @return the status and message of the item execution
	 */
	public GeneralStatusAndMessage executeItem(Item item, 
			TaskExecutionManager execution, 
			boolean verifyIfItemsCountEqualsMaxItem) {
		
		// Starts as ok, so a section with no field pages counts as a success.
		GeneralStatusAndMessage generalSatusAndMessage = new GeneralStatusAndMessage(true, "");
		
		FieldService fieldService = getServiceProvider().getService(FieldService.class);
		ItemService itemService = getServiceProvider().getService(ItemService.class);
		
		execution.setCurrentItem(item);
		execution.setCurrentItemForExpression(item);
		item.setDateTimeOnInsertOrUpdateItem(itemService.generateTimeStamp());
		
		List<Field> sectionFields = fieldService.filterFieldsOfSection(execution.getCurrentActivityFields(), execution.getCurrentSection());
		List<FieldsPage> fieldsPages = fieldService.separateFieldsIntoPages(sectionFields);
		
		// Stops at the first failing page. executeFieldsPage has already removed that item's
		// historicals.
		for( FieldsPage page : fieldsPages ) {
			generalSatusAndMessage = executeFieldsPage(page, execution);
			if(! generalSatusAndMessage.isOk() )
				break;
		}
		
		if( generalSatusAndMessage.isOk() && verifyIfItemsCountEqualsMaxItem ) {
			SectionService sectionService = new SectionService(getContext());
			sectionService.verifySectionIsCompleted(execution.getCurrentTask(), 
							                        execution.getCurrentSection(), 
							                        execution.getCurrentActivityHistorical(), 
							                        execution);
		}
		
		return generalSatusAndMessage;
	}
	
	/**
	 * Execute a page of the current Item.
	 *
	 * @param page the page real value
	 * @param execution the actual task execution
	 */
	private GeneralStatusAndMessage executeFieldsPage(FieldsPage page,
			TaskExecutionManager execution){
		
		FieldService fieldService = getServiceProvider().getService(FieldService.class);
		FieldHistoricalService fieldHistoricalService = getServiceProvider().getService(FieldHistoricalService.class);
		
		FieldsPagesManager fieldsPagesManager = new FieldsPagesManager();
		List<TTComponent> components = fieldService.createComponentsForFields(page.getFields(), fieldsPagesManager);
		execution.setCurrentComponents(components);
		
		// The ids stay in the same order as the page's fields. For example, fields with ids 7, 9
		// and 12 give [7, 9, 12].
		long[] fieldIds = getFieldIdsFromPage(page);
		execution.getExpressionsController().setCurrentEditableFieldsIds(fieldIds, execution);
		fieldHistoricalService.loadHistoricalsIntoComponents(execution.getCurrentComponents(), execution);

		GeneralStatusAndMessage generalStatusAndMessage = 
				checkFormulasResult(execution, execution.getExpressionsController()
				                                        .executePreFieldExpressions(execution));
		
		// The steps run in order: pre-field expressions, post-field expressions, then mandatory
		// fields. Historicals are saved only when all three pass; any failure removes the item's
		// historicals instead.
		if( generalStatusAndMessage.isOk() ) {
			generalStatusAndMessage = 
					checkFormulasResult(execution, execution.getExpressionsController().executePostFieldExpressions(execution));
			
			if( generalStatusAndMessage.isOk() ) {
				generalStatusAndMessage = checkMandatoryFields(execution); 
				if( generalStatusAndMessage.isOk() ) {
					fieldHistoricalService.saveFieldHistoricalsToCurrentActivity(execution.getCurrentComponents(), 
							                                                     execution.getCurrentItem(), 
							                                                     execution.getCurrentSection(),
							                                                     execution);
				}
				else
					cancelItem(execution.getCurrentItem(), execution);
			}
			else
				cancelItem(execution.getCurrentItem(), execution);
		}
		else
			cancelItem(execution.getCurrentItem(), execution);
		
		// Cleared whether the page passed or failed, so the next page starts with no components
		// and no editable field ids.
		execution.setCurrentComponents(null);
		execution.getExpressionsController().setCurrentEditableFieldsIds(new long[0], execution);
		return generalStatusAndMessage;
	}
	
	/**
	 * Returns the message of the first invalid component only. An empty component list counts as
	 * valid.
	 */
	private GeneralStatusAndMessage checkMandatoryFields(TaskExecutionManager execution){
		GeneralStatusAndMessage generalStatus = new GeneralStatusAndMessage(true, "");
		FieldValidatorService fieldValidatorService = new FieldValidatorService(getContext());
		for( TTComponent component : execution.getCurrentComponents() )
		{
			DataResult<Object> dataResut = fieldValidatorService.validate(component);
			if(! dataResut.isOk()) {
				generalStatus.setOk(false);
				generalStatus.setMessage(dataResut.getMessage());
				break;
			}
		}
		return generalStatus;
	}

	private long[] getFieldIdsFromPage(FieldsPage page) {
	    long[] fieldIds = new long[page.getFields().size()];
		int index = 0;
		for( Field field : page.getFields() )
			fieldIds[index++] = field.getId();
	    return fieldIds;
    }
	
	/**
	 * Finalize an Activity: runs the post activity expressions, moves the
	 * historicals to be sent and syncs if needed; cancels the execution otherwise.
	 *
	 * @param activityTask the activity
	 * @param execution the actual task execution
	 */
	private void finalizeActivity(ActivityTask activityTask,
			TaskExecutionManager execution)  {

		ExpressionsFlow expressionsFlow = null;
		boolean ok = true;
		
		ActivityHistoricalReadyToBeSentService activityHistoricalReadyToBeSentService = 
				getServiceProvider().getService(ActivityHistoricalReadyToBeSentService.class);
		ActivityHistoricalService activityHistoricalService = 
				getServiceProvider().getService(ActivityHistoricalService.class);
		TaskService taskService = getServiceProvider().getService(TaskService.class);

		expressionsFlow = 
				execution.getExpressionsController().executePostActivityExpressions(activityTask.getId(),
				                                                                    execution);
		ok = checkFormulasResult(execution, expressionsFlow).isOk();

		if( ok ) {
			DataBaseManager dataBaseManager = DataBaseManager.getInstance(getContext());
			
			
			// The status change, the move of historicals and afterActivityTaskFinish share one
			// transaction. It is marked successful only when the move returns true and
			// afterActivityTaskFinish returns without throwing.
			try {
				dataBaseManager.beginDatabaseTransaction();

				activityHistoricalService.setChangeStatusToReturnedFromFieldIfNeeded(execution.getCurrentTask(), activityTask, execution.getCurrentActivityHistorical());

				ok = activityHistoricalReadyToBeSentService.moveDataHistoricalsToReadyToBeSentAndCompleteOthersHistoricalsTypes(execution.getCurrentActivityHistorical());
				if (ok) {
					taskService.afterActivityTaskFinish(execution.getCurrentTask(), activityTask, execution.getCurrentActivityHistorical(), execution);
					dataBaseManager.setTransactionSuccessful();
				}
			} finally {
				dataBaseManager.endDataBaseTransaction();
			}

			if( ! ok ) {
				addLog(activityTask, execution.getCurrentTask(), "Can't move the activity historicals to be sent.");
				cancelActivityExecution(execution);
				return;
			}


			syncIfNeeded(activityTask);
			
		} else {
			cancelActivityExecution(execution);
		}
	}

	/**
	 * A null execution is ignored; this happens when the failure came before createExecution.
	 */
	private void cancelActivityExecution(TaskExecutionManager execution) {
		
		if( execution != null ) {
			ActivityTaskService activityTaskService = getServiceProvider().getService(ActivityTaskService.class);
			activityTaskService.cancelActivity(execution.getCurrentActivityHistorical(), 
                                               execution.getCurrentActivityTask(), 
                                               execution.getCurrentTask(), 
                                               false);
		}
	}
	
	private void cancelItem(Item item,
			TaskExecutionManager execution) {
		
		ItemService itemService = getServiceProvider().getService(ItemService.class);
		itemService.removeHistoricalsFromItemAndCurrentSection(item, execution, execution.getCurrentSection());
	}
	
	/**
	 * Cancel a section when one of the section formulas fail.
	 *
	 * @param section the section that was canceled
	 * @param execution the execution that is executing the task
	 */
	private void cancelSection(Section section, TaskExecutionManager execution) {
		
		SectionService sectionService = getServiceProvider().getService(SectionService.class);
		sectionService.cancelCurrentSectionHistoricals(section, execution);
	}

	/**
	 * Check if the previous activities must be executed before the current activity. 
	 *
	 * @param activityTask the activity 
	 * @param task the task that contains the activity
	 * @return true, for ok
	 */
	private boolean checkPreviousActivities(ActivityTask activityTask,
			                                Task task) {
		
		boolean ok = true;
		ActivityTaskService activityTaskService = getServiceProvider().getService(ActivityTaskService.class);
		ValidationResult validationResult = activityTaskService.validateAncestorActivitiesThatUnlockExecution(activityTask, task);
		
		ok = validationResult.getStatus();
		
		if( ! ok ) {
			addLog(activityTask, task, "The activity can't be executed automatically because the task has previous activities to be executed.");
		}
		
		return ok;
	}
	
	private GeneralStatusAndMessage checkFormulasResult(TaskExecutionManager execution, ExpressionsFlow expressionsFlow) {
		GeneralStatusAndMessage generalStatusAndMessage = new GeneralStatusAndMessage(true, "");
		// Only a flow of 1 counts as success. A non-empty message is kept and logged even when the
		// flow succeeded.
		generalStatusAndMessage.setOk(expressionsFlow.getFlow() == 1);
		if( ! TextUtils.isEmpty(expressionsFlow.getMessage()) ) {
			generalStatusAndMessage.setMessage(expressionsFlow.getMessage());
			addLog(execution.getCurrentActivityTask(), execution.getCurrentTask(), "Automatic activity execution formula returned a message:", expressionsFlow.getMessage() );
		}
		return generalStatusAndMessage;
	}
	
	/**
	 * Sync the data if needed.
	 *
	 * @param activityTask the actual activity
	 */
	private void syncIfNeeded(ActivityTask activityTask) {
		
		SystemParametersService systemParametersService = new SystemParametersService(getContext());
		boolean sendAndReceiveDataInBackground = systemParametersService.getSystemParameters().isSendAndReceiveDataInBackground();
		
		// Syncs right away only when background send and receive is off and the communication type
		// is 1 or 3.
		if(! sendAndReceiveDataInBackground ){
			if( activityTask.getCommunicationType() == 1 
					|| activityTask.getCommunicationType() == 3 ) {
				sync();
			}
		}
	}
	
	private void sync() {
		SyncHeaderService syncHeaderService = getServiceProvider().getService(SyncHeaderService.class);
		SyncHeader syncHeader = syncHeaderService.createHeader(23, false);
		
		BackgroundSyncController backgroundSyncController = new BackgroundSyncController(getContext(), syncHeader, null);
		backgroundSyncController.sync();
	}
	
	public String createExecutionLog(ActivityTask activityTask, Task task, String... messages) {

		try {

			StringBuilder builder = new StringBuilder();
			
			builder.append(createExecutionLogHeader(activityTask, task));
			
			for(String message : messages) {
				// Compares references so that no newline goes before the first message. For
				// example, messages ("a", "b") give "a\nb". With no messages, only the header is
				// returned.
				if(message != messages[0]) {
					builder.append('\n');
				}
				builder.append(message);
			}
	
			return builder.toString();
			
		} catch(Exception e) {
			e.printStackTrace();
			// Returns fallback text instead of throwing, so addLog still has something to write.
			return "Automatic / background activity execution thrown a message while trying to add a message to the log: " + e.toString();
		}
	}
	
	/**
	 * Lines for a null activity or task are left out. With both present: "...returned a
	 * message:\nActivity 'X' id 5\nTask 'Y' id 8\n".
	 */
	private String createExecutionLogHeader(ActivityTask activityTask, Task task) {

		StringBuilder builder = new StringBuilder();
		
		builder.append( "Automatic / background activity execution returned a message:" );
		builder.append('\n');
		
		if( activityTask != null ) {
			builder.append("Activity '");
			builder.append(activityTask.getDescription());
			builder.append("' id ");
			builder.append(activityTask.getId());
			
			builder.append('\n');
		}
		if( task != null ) {
			builder.append("Task '");
			builder.append(task.getDescription());
			builder.append("' id ");
			builder.append(task.getId());
			
			builder.append('\n');
		}
		return builder.toString();
	}
	
	/**
	 * Add a log to the logcat and/or to the log file, depending in the system configuration only.
	 *
	 * @param activityTask the activity being executed
	 * @param task the task that contains the activity
	 * @param messages the messages to be logged
	 */
	private void addLog(ActivityTask activityTask, Task task, String ... messages ) {

		String log = createExecutionLog(activityTask, task, messages);
		
		// Always written to logcat. It goes to the log file only when createSystemLog is on.
		Log.i("uMov", log);
		
		Context context = getContext();
		boolean createSystemLog = new SystemParametersService(context).getSystemParameters().isCreateSystemLog();
		if( createSystemLog ) {
			UMovTroublesOnExecutionLogService logService = getServiceProvider().getService(UMovTroublesOnExecutionLogService.class);
			logService.saveLogFile( log, UMovTroublesOnExecutionLogCategory.INFO );
		}
	}

}
