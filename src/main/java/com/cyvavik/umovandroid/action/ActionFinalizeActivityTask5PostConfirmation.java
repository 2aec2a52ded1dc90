/*
 * Completes the finalization of the current activity of the current task. It takes the task,
 * activity and historical from the TaskExecutionManager singleton. run checks the recorded audio
 * before and after the historicals move. Inside one database transaction it updates the historical
 * status, moves the activity historicals to the ready-to-be-sent structures and runs the remaining
 * steps in othersFinalizeProcess. Any failure goes through onError, which clears
 * finalizeProcessSuccess, logs an error and shows a message that leads to the task list. Only on
 * success does run apply the side-menu flag, stop the audio service, write the file log and chain
 * ActionExecuteEcaAfterFinalizeActivity with the result of taskService.afterActivityTaskFinish.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.component.additionalsettings.AdditionalSettingsActivityTask;
import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.ActivityHistoricalService;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.AudioPlayerAndRecorderService;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.FileSystemLogService;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;
import com.cyvavik.umovandroid.service.MediaHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.MediaHistoricalService;
import com.cyvavik.umovandroid.service.RealimentationService;
import com.cyvavik.umovandroid.service.SuspendedActivityAndTaskService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskActivityTaskRelationshipService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.service.TimeWorkIntervalsService;
import com.cyvavik.umovandroid.service.UMovTroublesOnExecutionLogService;
import com.cyvavik.umovandroid.service.retroalimentation.RetroalimentationService;
import com.cyvavik.umovandroid.type.UMovTroublesOnExecutionLogCategory;
import com.cyvavik.umovandroid.util.AppRuntime;

import java.io.File;
import java.util.List;

public class ActionFinalizeActivityTask5PostConfirmation extends ActionBehavior {

	private Task currentTask;
	private ActivityTask currentActivityTask;
	private ActivityHistorical currentActivityHistorical;
	/**
	 * Starts as a failed result with a generic message. It is replaced only by the value returned
	 * from taskService.afterActivityTaskFinish at the end of othersFinalizeProcess, and it is
	 * handed to the next action only when finalization succeeded.
	 */
	private DataResult<Task> finishResult = new DataResult<Task>(false,
			"unexpected error", null);
	private TaskService taskService;
	private ActivityTaskService activityTaskService;
	/**
	 * Read once at construction; when true, othersFinalizeProcess also runs stemacProcess.
	 */
	private boolean isStemacEnvironment;
	private TaskActivityTaskRelationshipService taskActivityTaskRelationshipService;
	private AudioPlayerAndRecorderService audioPlayerAndRecorderService;
	private SystemParameters systemParameters;
	private ActivityHistoricalReadyToBeSentService activityHistoricalReadyToBeSentService;
	private MediaHistoricalService mediaHistoricalService;
	private MediaHistoricalReadyToBeSentService mediaHistoricalReadyToBeSentService;
	private UMovTroublesOnExecutionLogService uMovTroublesOnExecutionLogService;
	private ActivityHistoricalService activityHistoricalService;
	/**
	 * Set to true at the start of run and cleared only by onError; it decides whether the
	 * post-transaction steps and the next action run.
	 */
	private boolean finalizeProcessSuccess;
	/**
	 * Supplied through the setter and passed unchanged to ActionExecuteEcaAfterFinalizeActivity.
	 */
	private boolean activityTaskFinalizationFromPaymentSuccess;

	public ActionFinalizeActivityTask5PostConfirmation(Activity activity) {
		super(activity, true);
		// The constraints are registered on ActionBehavior; the system parameters below are read
		// once here and reused later by createLogOnFileSystem.
		this.addConstraint(new TaskAndActivityAvailabilityConstraint());
		this.addConstraint(new DowntimeConstraint(this.getActivity()));

		this.taskService = new TaskService(activity);
		this.activityTaskService = new ActivityTaskService(activity);
		this.isStemacEnvironment = new AgentService(activity)
				.isStemacEnvironment();
		this.taskActivityTaskRelationshipService = new TaskActivityTaskRelationshipService(
				activity);
		this.audioPlayerAndRecorderService = new AudioPlayerAndRecorderService(
				this.getActivity());
		this.systemParameters = new SystemParametersService(this.getActivity())
				.getSystemParameters();
		this.activityHistoricalReadyToBeSentService = new ActivityHistoricalReadyToBeSentService(
				activity);
		this.mediaHistoricalService = new MediaHistoricalService(activity);
		this.mediaHistoricalReadyToBeSentService = new MediaHistoricalReadyToBeSentService(
				activity);
		this.uMovTroublesOnExecutionLogService = new UMovTroublesOnExecutionLogService(
				this.getActivity());
		this.activityHistoricalService = new ActivityHistoricalService(
				this.getActivity());
	}

	@Override
	public void run() throws Throwable {
		// Clears the current components before the current task, activity and historical are read
		// from the manager; every later step uses these three fields.
		TaskExecutionManager.getInstance().setCurrentComponents(null);

		this.currentTask = TaskExecutionManager.getInstance().getCurrentTask();
		this.currentActivityTask = TaskExecutionManager.getInstance()
				.getCurrentActivityTask();
		this.currentActivityHistorical = TaskExecutionManager.getInstance()
				.getCurrentActivityHistorical();

		// Only logs warnings; a missing audio record or file does not stop finalization.
		this.verifyIfExistsAudioFromActivityTaskBeforeMoveItToHistoricalsReadyToBeSent();

		DataBaseManager dataBaseManager = DataBaseManager
				.getInstance(this.getActivity());

		// Reset on each run so a failure from an earlier run does not carry over.
		this.finalizeProcessSuccess = true;

		try {
			// Begin, set-successful and end bracket every database write below;
			// endDataBaseTransaction runs in the finally whether or not setTransactionSuccessful
			// was reached.
			dataBaseManager.beginDatabaseTransaction();

			this.activityHistoricalService
					.setChangeStatusToReturnedFromFieldIfNeeded(
							this.currentTask, this.currentActivityTask,
							this.currentActivityHistorical);

			// A false return means the move of the activity and its field historicals failed;
			// othersFinalizeProcess is then skipped and the transaction is not marked successful.
			if(this.activityHistoricalReadyToBeSentService.moveDataHistoricalsToReadyToBeSentAndCompleteOthersHistoricalsTypes(this.currentActivityHistorical)){
	
				try{
					this.othersFinalizeProcess();
					
					// Reached only after every step of othersFinalizeProcess returned normally, so
					// a partial run is never marked successful.
					dataBaseManager.setTransactionSuccessful();
				}
				catch(Exception exception){
					// Only Exception is caught here; any other Throwable leaves run after the
					// finally has ended the transaction.
					this.onError("ActionFinalizeActivityTask5PostConfirmation - " +	"erro em othersFinalizeProcess(): " + exception.toString());
				}
			}
			else{
				this.onError("ActionFinalizeActivityTask5PostConfirmation - erro na movimentação dos históricos (somente atividade e seus campos) " +
						"para estrutura de dados prontos para envio.");
			}			
		} 
		finally{
			dataBaseManager.endDataBaseTransaction();
		}
		
		// Repeats the audio check against the ready-to-be-sent media historicals, after the move.
		this.verifyIfExistsAudioFromActivityTaskAfterMoveItToHistoricalsReadyToBeSent();		
		
		// When onError ran, none of these steps happen and the next action comes from the message
		// callback instead.
		if(this.finalizeProcessSuccess){
			this.setMandatoryAsFirstExecutionSideMenuActivityTaskAsExecuted();
			this.audioPlayerAndRecorderService.onlyStopActivityTaskAudioRecordService();
			this.createLogOnFileSystem();

			ActionExecuteEcaAfterFinalizeActivity action = new ActionExecuteEcaAfterFinalizeActivity(
					getActivity(), this.finishResult);
			
			action.setActivityTaskFinalizationFromPaymentSuccess(this.activityTaskFinalizationFromPaymentSuccess);
			
			// The chained action receives finishResult exactly as othersFinalizeProcess left it.
			this.getResult().setNextAction(action);
		}
	}

	/**
	 * Records in AppRuntime that a side-menu activity required as first execution has now run. An
	 * activity missing either flag leaves AppRuntime untouched. The additional settings are used
	 * without a null check, so they must be present on the activity task.
	 */
	private void setMandatoryAsFirstExecutionSideMenuActivityTaskAsExecuted() {
		AdditionalSettingsActivityTask additionalSettingsActivityTask = this.currentActivityTask
				.getAdditionalSettingsActivityTask();

		if (additionalSettingsActivityTask.isSideMenu()
				&& additionalSettingsActivityTask
						.isSideMenuMandatoryAsFirstExecution()) {
			AppRuntime appRuntime = new AppRuntime(this.getActivity());

			appRuntime.setMandatorySideMenuActivityTaskAsExecuted(true);
		}
	}
	
	/**
	 * Runs only for activities that record audio until finalization or the time limit. It looks up
	 * the audio MediaHistorical in the regular media historicals, before they are moved. It logs a
	 * WARNING naming the activity description and task id when the record is absent or when its
	 * file path does not exist on disk.
	 */
	private void verifyIfExistsAudioFromActivityTaskBeforeMoveItToHistoricalsReadyToBeSent(){
		if (this.currentActivityTask
				.isRecordAudioUntilFinalizeActivityOrExceedAudioTimeLimit()) {
			MediaHistorical mediaHistorical = this.mediaHistoricalService
					.retrieveAudioFromActivityTaskByActivityHistorical(this.currentActivityHistorical);
			
			if(mediaHistorical == null){
				this.uMovTroublesOnExecutionLogService.saveLogFile("Audio Record Warning(before move it to historicals to ready to be sent): Não foi encontrado registro de MediaHistorical para a atividade " 
				+ this.currentActivityTask.getDescription() + " na execução da tarefa " + this.currentTask.getId(), UMovTroublesOnExecutionLogCategory.WARNING);	
			}
			else{
				String fullFileNamePath = mediaHistorical.getFileNameWithPath();
				
				File file = new File(fullFileNamePath);
				
				if(!file.exists()){
					this.uMovTroublesOnExecutionLogService.saveLogFile("Audio Record Warning(before move it to historicals to ready to be sent): Não foi encontrado o arquivo de áudio para a atividade " 
							+ this.currentActivityTask.getDescription() + " na execução da tarefa " + this.currentTask.getId(), UMovTroublesOnExecutionLogCategory.WARNING);		
				}
			}
		}
	}
	
	/**
	 * Same check as the pre-move version, but against the ready-to-be-sent media historicals and
	 * with an "after" prefix in the log text, so the two warnings can be told apart.
	 */
	private void verifyIfExistsAudioFromActivityTaskAfterMoveItToHistoricalsReadyToBeSent(){
		if (this.currentActivityTask
				.isRecordAudioUntilFinalizeActivityOrExceedAudioTimeLimit()) {
			MediaHistorical mediaHistorical = this.mediaHistoricalReadyToBeSentService
					.retrieveAudioFromActivityTaskByActivityHistorical(this.currentActivityHistorical);
			
			if(mediaHistorical == null){
				this.uMovTroublesOnExecutionLogService.saveLogFile("Audio Record Warning(after move it to historicals to ready to be sent): Não foi encontrado registro de MediaHistorical para a atividade " 
				+ this.currentActivityTask.getDescription() + " na execução da tarefa " + this.currentTask.getId(), UMovTroublesOnExecutionLogCategory.WARNING);	
			}
			else{
				String fullFileNamePath = mediaHistorical.getFileNameWithPath();
				
				File file = new File(fullFileNamePath);
				
				if(!file.exists()){
					this.uMovTroublesOnExecutionLogService.saveLogFile("Audio Record Warning(after move it to historicals to ready to be sent): Não foi encontrado o arquivo de áudio para a atividade " 
							+ this.currentActivityTask.getDescription() + " na execução da tarefa " + this.currentTask.getId(), UMovTroublesOnExecutionLogCategory.WARNING);		
				}
			}
		}
	}
	
	/**
	 * Central failure path for run: it clears finalizeProcessSuccess, saves the message as an
	 * ERROR log and shows a message built from the activity description. The Runnable given to
	 * showMessage sets ActionShowTasks as the next action.
	 */
	private void onError(String logMessage){
		this.finalizeProcessSuccess = false;
		
		this.uMovTroublesOnExecutionLogService.saveLogFile(logMessage, UMovTroublesOnExecutionLogCategory.ERROR);
		
		this.showMessage(this.getActivity().getResources().getString(R.string.activityhistorical_transaction_error_message, this.currentActivityHistorical.getActivityTaskDescription()), 
				new Runnable(){
					@Override
					public void run() {
						getResult().setNextAction(new ActionShowTasks(getActivity()));
					}
			}, false);
	}
	
	/**
	 * Runs the structural functions in a fixed order: check-in, check-out, SMS, agent
	 * working-journey update, then DPL printing. A Throwable from any of them skips the rest and
	 * propagates out of othersFinalizeProcess.
	 */
	private void executeStructuralFunctionsFromActivityTask(ActivityTask activityTask, ActivityHistorical activityHistorical) throws Throwable{
		this.activityTaskService.executeCheckInStructuralFunctionFromActivityTask(activityTask, activityHistorical);
		this.activityTaskService.executeCheckOutStructuralFunctionFromActivityTask(activityTask, activityHistorical);
		this.activityTaskService.executeSendSmsStructuralFunctionFromActivityTask(activityTask, activityHistorical);
		this.activityTaskService.updateAgentActiveToWorkOnExecuteStartOrEndWorkingJourneyFromStructuralFunction(activityTask, activityHistorical);
		this.activityTaskService.executePrintDPLStructuralFunctionFromActivityTask(activityTask, activityHistorical);		
	}
	
	/**
	 * Passes the shared TaskExecutionManager instance, so the retroalimentations see the same
	 * current execution state as run.
	 */
	private void executeRetroalimentationsOnFinalizeActivityTask(){
		new RetroalimentationService(this.getActivity())
			.executeRetroalimentations(this.currentActivityTask, this.currentActivityHistorical,
				1, TaskExecutionManager.getInstance());
	}
	
	/**
	 * Every step here runs inside the transaction opened in run. An exception from any step skips
	 * the rest, including the final afterActivityTaskFinish call that sets finishResult. The
	 * mandatory-activity flag is set and saved through taskService.update before the task is
	 * handed to afterActivityTaskFinish.
	 */
	private void othersFinalizeProcess() throws Throwable {
		// Verifica e seta a hora de fim do tempo de trabalho do agente em um
		// determinado local
		TimeWorkIntervalsService timeWorkIntervalsService = new TimeWorkIntervalsService(
				this.getActivity());

		timeWorkIntervalsService.createOrUpdateTimeWorkIntervals(
				this.currentActivityTask, this.currentActivityHistorical);
		// Clears the stored incomplete-activity information and removes this activity's suspended
		// mark for the current task.
		new ExecutionStateService(this.getActivity()).clearIncompleteActivityInformation();
		new SuspendedActivityAndTaskService(this.getActivity()).removeActivityAsSuspended(this.currentActivityTask, this.currentTask);
		new ActivityTaskService(this.getActivity())
				.updateAgentActiveToWorkOnExecuteStartOrEndWorkingJourneyFromActivityTaskWorkingJourneyControl(
						this.currentActivityTask,
						this.currentActivityHistorical);
		//Executa as funções estruturais configuradas na atividade
		this.executeStructuralFunctionsFromActivityTask(this.currentActivityTask, this.currentActivityHistorical);

		// Executa as retroalimentações configuradas para a finalização da atividade
		this.executeRetroalimentationsOnFinalizeActivityTask();

		// Grava posições durante o tempo após o usuário finalizar a atividade
		GeoPositionHistoricalService geoPositionHistoricalService = new GeoPositionHistoricalService(
				this.getActivity());

		geoPositionHistoricalService
				.captureAfterActivityFinishForSomeMoreTime(
						this.currentTask, this.currentActivityHistorical);
		
		new RealimentationService(this.getActivity()).updateEntitiesByCollectedData(this.currentTask, this.currentActivityTask, 
				this.currentActivityHistorical, null, true, TaskExecutionManager.getInstance());

		if (this.isStemacEnvironment) {
			this.stemacProcess();
		}

		this.mediaHistoricalService.releasePhotosHistoricals();

		// IDs of the task's related activities that are not yet finalized; they feed
		// thereIsMandatoryActivityForIds to recompute the task's mandatory-activity flag.
		List<Long> nonFinalizedActivitiesWithSameId = this.taskActivityTaskRelationshipService
				.retrieveNonFinalizedActivitiesIdsRelatedToTask(this.currentTask);

		// Atualiza se existe alguma atividade obrigatória na tarefa que ainda
		// não foi finalizada
		this.currentTask
				.setHasMandatoryActivity(this.activityTaskService
						.thereIsMandatoryActivityForIds(nonFinalizedActivitiesWithSameId));

		// Atualiza a tarefa que está sendo executada
		this.taskService.update(this.currentTask);

		// The returned DataResult replaces the default failure result and is what run passes to
		// the next action.
		this.finishResult = this.taskService.afterActivityTaskFinish(
				this.currentTask, this.currentActivityTask,
				this.currentActivityHistorical, TaskExecutionManager.getInstance());
	}

	/**
	 * Runs only when the system parameters enable system logs. An Exception while creating the
	 * file is swallowed, so it does not affect the finalization flow.
	 */
	private void createLogOnFileSystem() {
		if (this.systemParameters.isCreateSystemLog()) {
			try {
				FileSystemLogService fileSystemLogService = new FileSystemLogService(
						this.getActivity());

				// Reads the historical from the execution manager again rather than from
				// currentActivityHistorical.
				fileSystemLogService.createLogFile(TaskExecutionManager
						.getInstance().getCurrentActivityHistorical());
			} catch (Exception exception) {
				// Falha na criação do arquivo de log é ignorada
			}
		}
	}

	/**
	 * Extra handling keyed on the current activity's alternative id, which is dereferenced
	 * directly and so must be non-null. For "IniDesVolta" it runs afterActivityTaskFinish for the
	 * task's activities with the five listed ids. For "FimParada" it marks the "IniParada"
	 * activity as not executed on the task. Any other id does nothing.
	 */
	private void stemacProcess() {
		boolean isIniDesVolta = this.currentActivityTask.getAlternativeId()
				.equals("IniDesVolta");
		boolean isFimParada = this.currentActivityTask.getAlternativeId()
				.equals("FimParada");

		if (isIniDesVolta) {
			DataResult<ActivityTask> activityTaskResults = new ActivityTaskService(
					this.getActivity())
					.retrieveActivitiesFromTask(this.currentTask);

			for (ActivityTask activityTask : activityTaskResults.getQueryResult()) {
				if (activityTask.getAlternativeId().equals("IniTrabalho")
						|| activityTask.getAlternativeId().equals("Atendimento")
						|| activityTask.getAlternativeId().equals("FimTrabalho")
						|| activityTask.getAlternativeId().equals("Assinaturas")
						|| activityTask.getAlternativeId().equals("Checklist")) {
					// The return value is discarded, so these calls leave finishResult unchanged;
					// each call reuses the current activity historical.
					this.taskService.afterActivityTaskFinish(
							this.currentTask, activityTask,
							TaskExecutionManager.getInstance()
									.getCurrentActivityHistorical(),
							TaskExecutionManager.getInstance());
				}
			}
		}
		else if (isFimParada) {
			// Searches every activity from retrieveAll, not only the task's activities.
			DataResult<ActivityTask> activityTaskResults = new ActivityTaskService(
					this.getActivity()).retrieveAll();
			// Stays 0 when no activity has the "IniParada" id, and that 0 is still passed to
			// updateToNotExecuted. The break keeps only the first match.
			long iniParadaActivityId = 0;

			for (ActivityTask activityTask : activityTaskResults.getQueryResult()) {
				if (activityTask.getAlternativeId().equals("IniParada")) {
					iniParadaActivityId = activityTask.getId();
					
					break;
				}
			}

			new TaskActivityTaskRelationshipService(this.getActivity())
					.updateToNotExecuted(this.currentTask.getId(),
							iniParadaActivityId, false);
			this.taskService.update(this.currentTask);
		}
	}

	/**
	 * Must be called before run for the value to reach the next action.
	 */
	public void setActivityTaskFinalizationFromPaymentSuccess(
			boolean activityTaskFinalizationFromPaymentSuccess) {
		this.activityTaskFinalizationFromPaymentSuccess = activityTaskFinalizationFromPaymentSuccess;
	}
}
