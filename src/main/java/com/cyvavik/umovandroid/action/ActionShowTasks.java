package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.TaskGPSExecutionService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.view.ActivityTasksNew;
import com.cyvavik.umovandroid.view.materialdesign.ActivityTasksMD;

/**
 * Classe que apresenta a tela de tarefas, respeitando as configuracoes do
 * sistema.
 */
public class ActionShowTasks extends LinkedAction {

	private ActivityType activityTypeForOldUi;
	private boolean showActivitiesTasksForSelectedTask;
	private String pushNotificationMessage;
	private boolean showPushNotificationMessageAfterShowTasks;
	private TaskService taskService;
	private FeatureToggle featureToggle;
	private ActivityTaskService activityTaskService;
    /**
     * doAction checks only for FLOW_BACK, so any other value behaves like FLOW_FORWARD.
     */
    private byte flow;
    
    // Back flow: shows the task list even when a single task would be selected directly
    public static final byte FLOW_BACK = 0;
    
    // Default flow
    public static final byte FLOW_FORWARD = 1;

	public ActionShowTasks(Activity activityOrigin) {
		this(activityOrigin, FLOW_FORWARD);
	}
	
    public ActionShowTasks(Activity activityOrigin, boolean log) {
        this(activityOrigin, log, FLOW_FORWARD);
    }
	
	public ActionShowTasks(Activity activityOrigin, byte flow) {
	    this(activityOrigin, true, flow);
	}

	public ActionShowTasks(Activity activityOrigin, boolean log, byte flow) {
	    super(activityOrigin, log);
        this.flow = flow;
        taskService = new TaskService(getActivity());
        // The toggle is read once, at construction; later changes are not seen by this instance.
        featureToggle = new FeatureToggleService().getFeatureToggle();
        activityTaskService = new ActivityTaskService(getActivity());
	}

	@Override
	public void undoAction() {

	}

	public void setShowPushNotificationMessageAfterShowTasks(boolean showPushNotificationMessageAfterShowTasks) {
		this.showPushNotificationMessageAfterShowTasks = showPushNotificationMessageAfterShowTasks;
	}

	public void setPushNotificationMessage(String pushNotificationMessage) {
		this.pushNotificationMessage = pushNotificationMessage;
	}

	public void setActivityTypeForOldUi(ActivityType activityTypeForOldUi) {
		this.activityTypeForOldUi = activityTypeForOldUi;
	}

	/**
	 * Se nao estiver usando layout novo:
	 * Prepara os dados das tarefas e apresenta a tela de tarefas.
	 * Com excecao de quando o tipo de atividade nao exibe a lista de tarefas e ha somente uma tarefa a ser exibida:
	 * nesse caso a tarefa e selecionada diretamente, a menos que o fluxo seja FLOW_BACK.
	 * 
	 * Se estiver usando layout novo:
	 * Apenas exibe a tela de tarefas.
	 */
	@Override
	public void doAction() {
		if(featureToggle.isOldUIVersion()){
			taskService.prepareDataForShowTasks(activityTypeForOldUi);
			// The list is shown when no type is set, when the type shows the list, or when there
			// are 0 or 2+ tasks. Only exactly one task under a type that hides the list leads to
			// direct selection.
			if (activityTypeForOldUi == null || activityTypeForOldUi.isShowTaskList() || taskService.getTasksToShowOnActivityTasks(activityTypeForOldUi).size() != 1) {
				showTasks();
			} else if(flow == FLOW_BACK) {
				showTasks();
			} else {
				// The task list is fetched a second time here and its first element is selected.
				getResult().setNextAction(new ActionSelectTask(getActivity(), taskService.getTasksToShowOnActivityTasks(activityTypeForOldUi).get(0), false, false));
			}
		} else{
			showTasks();
		}
	}
	
	/**
	 * Exibe a tela de tarefas.
	 */
	private void showTasks() {
		Intent intent;
		boolean isEnableMaterialDesign= featureToggle.isEnableMaterialDesignInterface();		
		if(isEnableMaterialDesign){
			intent = new Intent(getActivity(), ActivityTasksMD.class);
			// These extras are sent only to the material design screen; ActivityTasksNew gets only
			// the GPS alert data added below.
			intent.putExtra("showActivitiesTasksForSelectedTask", showActivitiesTasksForSelectedTask);
			
			ActivityTask mandatoryAsFirstExecutionSideMenuActivityTask = getMandatoryAsFirstExecutionSideMenuActivityTaskNotExecutedYet();
			if(mandatoryAsFirstExecutionSideMenuActivityTask!=null){
				
				// The id extra is present only when a mandatory side menu task is still pending,
				// so the receiver must handle its absence.
				intent.putExtra("mandatoryAsFirstExecutionSideMenuActivityTaskId", mandatoryAsFirstExecutionSideMenuActivityTask.getId());
			}
			
			intent.putExtra("showPushNotificationMessageAfterShowTasks", showPushNotificationMessageAfterShowTasks);
			intent.putExtra("pushNotificationMessage", pushNotificationMessage);
		}
		else{
			intent = new Intent(getActivity(), ActivityTasksNew.class);
		}
		// Missing GPS alerts are configured for both screen variants before the intent is stored.
		new TaskGPSExecutionService(getActivity()).configureIntentToShowMissingAlerts(intent);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getResult().setIntent(intent);
	}

	/** Retorna a atividade do menu lateral obrigatoria como primeira execucao, caso ainda nao tenha sido executada */
	public ActivityTask getMandatoryAsFirstExecutionSideMenuActivityTaskNotExecutedYet() {
		// Once the runtime marks the mandatory task as executed, null is returned without querying
		// the service.
		boolean mandatoryAsFirstExecutionSideMenuActivityTaskAlreadyExecuted = new AppRuntime(getActivity()).isMandatorySideMenuActivityTaskExecuted(); 
		if(mandatoryAsFirstExecutionSideMenuActivityTaskAlreadyExecuted){
			
			return null;
		}
		
		ActivityTask mandatoryAsFirstExecutionSideMenuActivityTask = activityTaskService.retrieveMandatoryAsFirstExecutionSideMenuActivityTask();
		return mandatoryAsFirstExecutionSideMenuActivityTask;
	}

	public void setShowActivitiesTasksForSelectedTask(boolean showActivitiesTasksForSelectedTask) {
		this.showActivitiesTasksForSelectedTask = showActivitiesTasksForSelectedTask;
	}

	@Override
	public void saveStateForRestore() {

	}
}
