/*
 * Opens an activity of the current task, running the steps in order and rolling the action back
 * when any step fails. run() first checks the working-journey rule and handles a blocked activity.
 * It then loads sections and fields, resumes or creates the activity historical, and hands off to
 * the inherited flow via super.run(). When validation succeeds, field historicals are loaded and
 * the pre-activity expressions pick whether startExecution proceeds. startExecution checks the
 * payment and profile structural functions, starts audio recording, marks the execution state and
 * captures the geo position. It then chains either the accelerated action or the sections screen.
 * All shared state lives in the TaskExecutionManager singleton, which doBackupOfPreviousState
 * snapshots and doRollback restores.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.acceleratedactivity.ActionExecuteAcceleratedActivity5;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.expressions.flow.ExpressionsFlow;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.GeneralStatusAndMessage;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SuspendedActivityAndTask;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskExecutionHistorical;
import com.cyvavik.umovandroid.service.ActivityHistoricalService;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.AudioPlayerAndRecorderService;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.SuspendedActivityAndTaskService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskExceededExecutionTimeService;
import com.cyvavik.umovandroid.service.TaskExecutionHistoricalService;
import com.cyvavik.umovandroid.type.ActivityCheckDataPreviousFlow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionExecuteActivityTask extends ActionVerifyGeoLocationProviders {

	/**
	 * Set to true only when an existing historical is resumed. Nothing in this class sets it back
	 * to false. It is passed to the accelerated-activity action so that action knows the activity
	 * is a resumption.
	 */
	protected boolean hasIncompleteActivityHistorical;

	/**
	 * The backup fields hold what doBackupOfPreviousState read from the manager and the execution
	 * state service. doRollback writes all five back.
	 */
	private ActivityHistorical backupOfCurrentActivityHistorical;
	private HashMap<String, HashMap<Long, Long>> backupOfCompletedItemsBySectionAndItemGroup;
	private List<Field> backupOfCurrentFields;
	private HashMap<Long, Map<String, Map<Long, FieldHistorical>>> backupOfCurrentFieldHistoricals;
	private ExecutionState backupOfExecutionState;
	/**
	 * Set only after storeActivityHistorical has inserted a new row. Rollback therefore deletes
	 * only a historical this action created, never a resumed one.
	 */
	private boolean mustDeleteCurrentHistoricalIfRollback = false;
	private ActivityHistoricalService activityHistoricalService;
	private ActivityTaskService activityTaskService;
	private SectionService sectionService;
	/**
	 * Assigned only when the section query succeeds with at least one row. startExecution and
	 * ActionShowSections rely on it being non-null.
	 */
	private DataResult<Section> sections;

	public ActionExecuteActivityTask(Activity activity) {
		
		super(activity, null);
		
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));
		activityHistoricalService = new ActivityHistoricalService(activity);
		activityTaskService = new ActivityTaskService(activity);
		sectionService = new SectionService(activity);
	}

	@Override
	public void run() {

		// Both values come from the singleton. setActivityTask makes getActivityTask() in
		// doRollback refer to this same activity.
		Task currentTask = TaskExecutionManager.getInstance().getCurrentTask();
		ActivityTask activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
		setActivityTask(activityTask);
		
		//Verifica Estrutura Funcional de Inicio de Jornada
		if (!verifyWorkingJourneyFromStructuralFunction()) {
			// Returns before anything is loaded or created, so no rollback is needed on this path.
			getResult().setMessage(LanguageService.getValue(getActivity(), "general.mustStartJourney"));
			return;
		}
		
		// A blocked activity skips section and field loading and never calls super.run(). It only
		// loads the historical and its field values, then shows a message whose callback chains
		// the check-data screen.
		if (activityHistoricalService.isExistsActivityHistoricalBlocked(currentTask.getId(), activityTask.getId())) {
			DataResult<ActivityHistorical> result = activityHistoricalService.retrieveByTaskAndActivityTask(currentTask.getId(), activityTask.getId());
			// Takes the first row of the retrieve call and assumes the blocked check guarantees at
			// least one exists.
			ActivityHistorical activityHistorical = result.getQueryResult().get(0);
			
			TaskExecutionManager.getInstance().setCurrentActivityHistorical(activityHistorical);
			
			FieldHistoricalService service = new FieldHistoricalService(getActivity());
			service.loadCurrentActivityFieldsHistorical(TaskExecutionManager.getInstance());
			
			getResult().setMessage(new ActionMessage(null, getActivity().getResources()
				.getString(R.string.messageActivityTaskBlocked), getActionMessageCallbackWhenActivityTaskBlocked(currentTask, activityTask, activityHistorical)));
			return;
		}
		
		// Each load method shows its own error message before returning false, so every failure
		// branch only needs to roll back.
		if(loadSections(activityTask)) {
			if(loadFields(activityTask)) {
				boolean okToExecute = false;
				
				// A new historical is created only when none exists for this task and activity. A
				// re-opened activity therefore resumes its row instead of inserting a duplicate.
				if(loadIncompleteActivityHistorical(currentTask, activityTask)) {
					// Retomada de Atividade Incompleta
					okToExecute = true;
				} else if(storeActivityHistorical(currentTask, activityTask)) {
					// Registro do Inicio de Uma Atividade
					okToExecute = true;
				}
				if(okToExecute) {
					// The started notification is sent before the inherited flow runs, so it
					// happens even if validation later fails and rolls back.
					new ActivityTaskService(getActivity()).onActivityStarted(currentTask);
					super.run();
				} else {
					rollbackAction();
				}
			} else {
				rollbackAction();
			}
		} else {
			rollbackAction();
		}
		
	}


	@Override
	public void onValidationSuccess() {
		
		runAndCheckResult(new Runnable() {

			public void run() {
				// Reads the activity task from the manager again instead of from a field, so it
				// uses whatever the manager holds when validation finishes.
				executeActivityTask(TaskExecutionManager.getInstance().getCurrentActivityTask()) ;
			}
		}) ;
	}


	@Override
	public void onValidationFailed() {

		runAndCheckResult(new Runnable() {
			public void run() {
				// A failed validation undoes the historical creation and the manager changes made
				// in run().
				rollbackAction();
			}
		}) ;

	}

	@Override
	public void doBackupOfPreviousState() {

		this.backupOfCurrentFields = TaskExecutionManager.getInstance().getCurrentActivityFields();
		this.backupOfCurrentActivityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();
		this.backupOfCurrentFieldHistoricals = TaskExecutionManager.getInstance().getCurrentFieldHistoricals();
		this.backupOfCompletedItemsBySectionAndItemGroup = TaskExecutionManager.getInstance().getCompletedItemsBySectionAndItemGroup();
		this.backupOfExecutionState = new ExecutionStateService(getActivity()).getExecutionState();

	}

	@Override
	public void doRollback() {
		// Deletion needs both the flag and a current historical. After deleting, it notifies the
		// exceeded-time service of the cancellation, which pairs with onActivityStartedOnTask in
		// storeActivityHistorical.
		if(mustDeleteCurrentHistoricalIfRollback && TaskExecutionManager.getInstance().getCurrentActivityHistorical() != null){
			activityHistoricalService.delete(TaskExecutionManager.getInstance().getCurrentActivityHistorical());
			new TaskExceededExecutionTimeService(getActivity()).onActivityCanceledOnTask(getActivityTask(), TaskExecutionManager.getInstance().getCurrentTask());
		}
		// Restores the manager values that loadFields and the historical loaders overwrote during
		// run().
		TaskExecutionManager.getInstance().setCurrentActivityFields(backupOfCurrentFields);
		TaskExecutionManager.getInstance().setCurrentActivityHistorical(backupOfCurrentActivityHistorical);
		TaskExecutionManager.getInstance().setCurrentFieldHistoricals(backupOfCurrentFieldHistoricals);
		TaskExecutionManager.getInstance().setCompletedItemsBySectionAndItemGroup(backupOfCompletedItemsBySectionAndItemGroup);
		// Persists the saved execution state back. This undoes setTaskAndActivityAsIncomplete and
		// the suspended-position marking.
		new ExecutionStateService(getActivity()).saveExecutionState(backupOfExecutionState);
	}

	/**
	 * Executa a atividade
	 * @param activityTask
	 */
	private void executeActivityTask(final ActivityTask activityTask) {
		
		FieldHistoricalService service = new FieldHistoricalService(getActivity());
		// The current activity's field historicals are loaded into the manager before the
		// pre-activity expressions are evaluated against it.
		service.loadCurrentActivityFieldsHistorical(TaskExecutionManager.getInstance());
		executeExpressions(activityTask);
		
	}

	/**
	 * Executa as expressoes
	 * @param activityTask
	 */
	private void executeExpressions(final ActivityTask activityTask)
	{

		ExpressionsController expressionsController = ExpressionsController.getInstance(getActivity());
		final ExpressionsFlow expressionsFlow = expressionsController.executePreActivityExpressions(activityTask.getId(), TaskExecutionManager.getInstance());
		
		// Flow 1 starts immediately. Flow 2 shows the message and starts when it is dismissed.
		// Flow 3 shows the message and marks the result for undo. Any other value neither starts
		// nor rolls back.
		switch(expressionsFlow.getFlow()) {
		case 1:
			startExecution();
			break;
		case 2:
			showMessage(expressionsFlow.getMessage(), new Runnable() {
				
				public void run() {
					startExecution();
					
				}
			},expressionsFlow.isShowMessageAsToast()) ;
			break;
		case 3:
			showMessage(expressionsFlow.getMessage(), new Runnable() {
				
				public void run() {
					// Runs after the message instead of startExecution, so the activity is never
					// opened on this path.
					getResult().setUndo(true) ;
				}
			},expressionsFlow.isShowMessageAsToast()) ;
			break;
		default:
			break;
		}
	}

	/**
	 * Efetua o load das seções, se houver. Senão, efetua rollback.
	 * @param activityTask
	 * @return
	 */
	private boolean loadSections(ActivityTask activityTask) {
		DataResult<Section> result = sectionService.retrieveSectionsFromActivity(activityTask);
		
		if(result.isOk()){
			
			// A successful but empty query counts as failure and shows a localized no-section
			// message. Only a non-empty result is kept in sections.
			if(result.getQueryResult().size() > 0) {
				sections = result;
				return true;
			} else {
				showMessage(LanguageService.getValue(getActivity(), "message.noSectionForSelectedActivity"));
				return false;
			}
		} else {
			showMessage(result.getMessage());
			return false;
		}
	}
	
	/**
	 * Efetua o load dos campos. Se houver erro, exibe a mensagem e retorna false
	 * @param activityTask
	 * @return
	 */
	private boolean loadFields(ActivityTask activityTask) {
		FieldService fieldService = new FieldService(getActivity());
		DataResult<Field> result = fieldService.loadCurrentActivityFields(activityTask);
		
		if(result.isOk()) {
			// The loaded fields replace the manager's current fields. The earlier list is kept in
			// backupOfCurrentFields for rollback.
			TaskExecutionManager.getInstance().setCurrentActivityFields(result.getQueryResult());
			return true ;
		}

		showMessage(result.getMessage());
		return false ;
	}
	
	/**
	 * Verifica se a atividade tinha sido inicializada e não finalizada. Se a atividade tiver os dados do historico iniciado
	 * retorna o historico inicializado anteriormente
	 * @param task
	 * @param activityTask
	 * @return
	 */
	private boolean loadIncompleteActivityHistorical(Task task, ActivityTask activityTask) {
		DataResult<ActivityHistorical> result = 
			activityHistoricalService.retrieveByTaskAndActivityTask(task.getId(), activityTask.getId());
		
		// The result's ok status is not checked. Any returned row is treated as an incomplete
		// historical, and the first one is resumed.
		List<ActivityHistorical> results = result.getQueryResult();
		
		if(results.size() > 0) {
			hasIncompleteActivityHistorical = true;
			ActivityHistorical activityHistorical = results.get(0);
			TaskExecutionManager.getInstance().setCurrentActivityHistorical(activityHistorical);
			return true;
		}

		return false;
	}
	
	/**
	 * Armazena o historico da atividade no banco de dados
	 * @param task
	 * @param activityTask
	 * @return
	 */
	private boolean storeActivityHistorical(Task task, ActivityTask activityTask) {
		
		// createHistorical returns a raw DataResult, so the first row needs a cast. Success
		// requires both an ok status and at least one row.
		DataResult result = activityHistoricalService.createHistorical(task, activityTask);
		if(result.isOk() && result.getQueryResult().size() > 0) {
			ActivityHistorical activityHistorical = (ActivityHistorical) result.getQueryResult().get(0);
			TaskExecutionManager.getInstance().setCurrentActivityHistorical(activityHistorical);
			
			TaskExecutionHistoricalService taskExecutionHistoricalService = new TaskExecutionHistoricalService(getActivity());
			DataResult<TaskExecutionHistorical> incompleteTaskExecutionHistoricalResult = 
					taskExecutionHistoricalService.retrieveIncompletedHistoricalByTaskId(TaskExecutionManager.getInstance().getCurrentTask().getId());
			
			// Links the task's incomplete execution historical to the new activity historical id.
			// If that lookup fails or returns nothing, the link is skipped without affecting the
			// result.
			if(incompleteTaskExecutionHistoricalResult.isOk()){
				if(!incompleteTaskExecutionHistoricalResult.getQueryResult().isEmpty()){
					TaskExecutionHistorical taskExecutionHistorical = incompleteTaskExecutionHistoricalResult.getQueryResult().get(0);
					taskExecutionHistorical.setActivityHistoricalId(TaskExecutionManager.getInstance().getCurrentActivityHistorical().getId());
					taskExecutionHistoricalService.update(taskExecutionHistorical);
				}
			}
			
			// Set only after creation and linking, so a failed creation leaves rollback without
			// anything to delete.
			mustDeleteCurrentHistoricalIfRollback = true;
			new TaskExceededExecutionTimeService(getActivity()).onActivityStartedOnTask(task);
			return true;
		}

		// The error text is the localized prefix followed directly by the service message, with no
		// separator added.
		showMessage(LanguageService.getValue(getActivity(), "message.errorSaveHistoric") + result.getMessage());
		return false;
		
	}
	
	/**
	 * É chamado durante a inicialização da execução da atividade.
	 * @see #startExecution()
	 */
	private void loadIncompletedSectionItemGroupAndItemFromSuspendedActivity() {
		SuspendedActivityAndTaskService service = new SuspendedActivityAndTaskService(getActivity());

		// The probe carries only the task and activity ids and serves as the query criteria for
		// retrieve.
		SuspendedActivityAndTask suspendedActivityAndTask = new SuspendedActivityAndTask();
		suspendedActivityAndTask.setTaskId(TaskExecutionManager.getInstance().getCurrentTask().getId());
		suspendedActivityAndTask.setActivityId(TaskExecutionManager.getInstance().getCurrentActivityTask().getId());
		
		DataResult<SuspendedActivityAndTask> result = service.retrieve(suspendedActivityAndTask);
		
		List<SuspendedActivityAndTask> list = result.getQueryResult();
		if(!list.isEmpty()) {
			suspendedActivityAndTask = list.get(0);
			ActivityTask activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
			Section incompletedSection = new Section();
			incompletedSection.setId(suspendedActivityAndTask.getIncompletedSectionId());
			// Replaces the id-only stub with the stored section, which may be null. The item group
			// and item stay as id-only stubs.
			incompletedSection = sectionService.retrieveById(incompletedSection.getId());
			
			ItemGroup incompletedItemGroup = new ItemGroup();
			incompletedItemGroup.setId(suspendedActivityAndTask.getIncompletedItemGroupId());
			
			Item incompletedItem = new Item();
			incompletedItem.setId(suspendedActivityAndTask.getIncompletedItemId());
			
			ActivityHistorical activityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();
			
			//Verifica se a seção em que parou está oculta. Caso esteja oculta não atualiza o ExecutionState
			if(incompletedSection != null && !incompletedSection.isHidden()){
				ExecutionStateService executionStateService = new ExecutionStateService(getActivity());
				executionStateService.setSectionItemGroupAndItemAsIncomplete(activityTask, incompletedSection, incompletedItemGroup, incompletedItem, activityHistorical);
			}
		}
	}
	
	/**
	 * Inicia o serviço de gravação de audio da atividade.
	 */
	private void startServiceForActivityTaskAudioRecord() {
		Task task = TaskExecutionManager.getInstance().getCurrentTask();
		ActivityTask activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
		ActivityHistorical activityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();
		
		AudioPlayerAndRecorderService audioPlayerAndRecorderService = new AudioPlayerAndRecorderService(getActivity());
		audioPlayerAndRecorderService.startServiceForActivityTaskAudioRecord(task, activityTask, activityHistorical);
	}
	
	/**
	 * Inicia a execução da atividade
	 */
	protected void startExecution() {
		// Verifica se atividade sofrera validacao de modo de pagamento
		GeneralStatusAndMessage structuralFunctionMessage = sectionService.verifyPaymentStructuralFunction(sections.getQueryResult());
		
		// Payment is checked before profile. If either fails, the message is set and the action
		// rolls back before any audio, state or geo step runs.
		if(structuralFunctionMessage.isOk()) {
			//Verifica se atividade sofrera validacao de perfil para o uso
			structuralFunctionMessage = activityTaskService.verifyProfileStructuralFunction(sections.getQueryResult());
			
			if(structuralFunctionMessage.isOk()) {
				//Incializa servico de gravacao de audio da atividade
				startServiceForActivityTaskAudioRecord();
				
				/* Seta se é uma consulta*/
				ActivityTaskService activityTaskService = new ActivityTaskService(getActivity());
				// The consultation flag is written onto the shared ActivityTask instance, so later
				// actions reading it from the manager see it.
				boolean consultation = activityTaskService.isConsultation(TaskExecutionManager.getInstance().getCurrentActivityTask());
				TaskExecutionManager.getInstance().getCurrentActivityTask().setConsultation(consultation);
				
				// Marks task and activity as incomplete before the suspended position is applied.
				// The section, item group and item marking then builds on this state.
				new ExecutionStateService(getActivity()).setTaskAndActivityAsIncomplete(
							TaskExecutionManager.getInstance().getCurrentTask(),
							TaskExecutionManager.getInstance().getCurrentActivityTask(),
							TaskExecutionManager.getInstance().getCurrentActivityHistorical()
					);
				
				loadIncompletedSectionItemGroupAndItemFromSuspendedActivity();
	
				//Inicia captura de georeferenciamento na abertura da tarefa
				Task task = TaskExecutionManager.getInstance().getCurrentTask();
				ActivityHistorical activityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();
				ActivityTask activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
				ActivityType activityType = TaskExecutionManager.getInstance().getCurrentActivityType();
				
				GeoPositionHistoricalService geoPositionHistoricalService = new GeoPositionHistoricalService(getActivity());
				geoPositionHistoricalService.captureAtActivityBegin(task, activityHistorical, activityTask, activityType);
	
				// The accelerated action receives the resumption flag. Otherwise the sections
				// screen receives the sections loaded in run() and is told to execute automatic
				// sections.
				boolean isAcceleratedActivity = TaskExecutionManager.getInstance().getCurrentActivityTask().isAccelerated();
				
				if(isAcceleratedActivity) {
					ActionExecuteAcceleratedActivity5 action = new ActionExecuteAcceleratedActivity5(getActivity(), (this.hasIncompleteActivityHistorical));
					
					getResult().setNextAction(action);
				} else {
					ActionShowSections action = new ActionShowSections(getActivity(), sections);
					action.setMustExecuteAutomaticSection(true);
					getResult().setNextAction(action);
				}
			} else {
				getResult().setMessage(structuralFunctionMessage.getMessage());
				rollbackAction();
			}
		} else {
			getResult().setMessage(structuralFunctionMessage.getMessage());
			rollbackAction();
		}
	}
	
	/**
	 * Verifica se a atividade pode ser iniciada quanto à jornada de trabalho,<br/>
	 * tendo em vista que a Estrutura Funcional "Iniciar Jornada" está presente
	 * @return
	 */
	private boolean verifyWorkingJourneyFromStructuralFunction() {

		//Verifica se job está habilitado na feature toggle
		boolean enableWorkingJourney = new FeatureToggleService(getActivity()).getFeatureToggle().isEnableWorkingJourney();
		// When the feature toggle is on, the journey check is skipped entirely. For example, with
		// the toggle off, validation on, the agent inactive and an activity that has the
		// start-journey function, the last check returns true.
		if(enableWorkingJourney) {
			return true;
		}
		
		//Verifica se vlaidação de "disponibilidade de usuario para trabalho está ativa"
		boolean isValidateDisponibility = isValidateWorkingJourney();
		if(!isValidateDisponibility) {
			return true;
		}

		//Verifica se agente está ativo para trabalho
		if(isAgentActiveToWork()) {
			return true;
		}

		//Verifica se há o procedimento de "iniciar jornada"
		if(isStartJourney()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Verifica se o agente está ativo para o trabalho no dia
	 * @return
	 */
	private boolean isAgentActiveToWork() {
		AgentService agentService = new AgentService(getActivity());
		// The current agent's active-to-work flag comes straight from AgentService, with no
		// further checks here.
		return agentService.getCurrentAgent().isActiveToWork();
	}

	/**
	 * Verifica se a validação de disponibilidade do usuário está ativa nos parâmetros do sistema
	 * @return
	 */
	private boolean isValidateWorkingJourney() {
		SystemParametersService systemParametersService = new SystemParametersService(getActivity());
		// A false system parameter makes verifyWorkingJourneyFromStructuralFunction allow the
		// activity without looking at the agent.
		return systemParametersService.getSystemParameters().isValidateUserDisponibility();
	}
	
	
	/**
	 * Verifica há o procedimento de "Iniciar Jornada" na atividade
	 * @return
	 */
	private boolean isStartJourney() {
		// Lets an activity carrying the start-journey function open even when the agent is not yet
		// active, since that activity is the one that starts the journey.
		return TaskExecutionManager.getInstance().getCurrentActivityTask().isStartJourneyStructuralFunction();
	}

	private ActionMessage.ActionMessageCallback getActionMessageCallbackWhenActivityTaskBlocked(
			final Task task, final ActivityTask activityTask,
			final ActivityHistorical activityHistorical) {
		// Ignores isTimeout, so the check-data action is chained whether the message was dismissed
		// by the user or by a timeout.
		return new ActionMessage.ActionMessageCallback() {
			
			@Override
			public void onMessageDismissed(boolean isTimeout) {
				ActionCheckData action = new ActionCheckData(getActivity(), task, activityTask, activityHistorical, ActivityCheckDataPreviousFlow.UNSPECIFIED, true);
				action.setShowCheckDataWithoutButtonShareData(false);
				
				getResult().setNextAction(action);
			}
		};
	}
	
}
