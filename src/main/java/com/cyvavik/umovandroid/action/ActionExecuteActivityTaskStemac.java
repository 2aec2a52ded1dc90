package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.TaskActivityTaskRelationshipService;

import java.util.List;
import java.util.Set;

/**
 * Adds ordering rules between the activities of a task, identified by alternative id, before the
 * base flow may start one.
 */
public class ActionExecuteActivityTaskStemac extends ActionExecuteActivityTask {

	public ActionExecuteActivityTaskStemac(Activity activity) {
		super(activity);
	}

	@Override
	public void run() {
		
		ActivityTaskService activityTaskService = new ActivityTaskService(getActivity());
		// All activity tasks, used only to map alternative ids to ids in isAtividadeExecutada.
		List<ActivityTask> activityTasks = activityTaskService.retrieveAll().getQueryResult();
		
		// Order matters. Once "IniParada" has been executed, the first branch handles every
		// activity, including "IniDesVolta" and "IniParada" itself. Activities matching no rule
		// run unrestricted.
		if(isAtividadeNoveExecutada(activityTasks)) {
			fluxoAtividadeNoveJaExecutada(activityTasks);
		} else if(isAtividadeSeteSendoExecutada()) {
			fluxoExecucaoAtividadeSete(activityTasks);
		} else if(isAtividadeNoveSendoExecutada()) {
			fluxoExecucaoAtividadeNove(activityTasks);
		} else {
			super.run();
		}
	}
	

	/*
	 *  VERIFICA QUAL ATIVIDADE ESTA SENDO EXECUTADA
	 */
	private boolean isAtividadeSeteSendoExecutada(){
		return isAtividadeSendoExecutada("IniDesVolta");
	}
	
	private boolean isAtividadeNoveSendoExecutada(){
		return isAtividadeSendoExecutada("IniParada");
	}
	
	private boolean isAtividadeDezSendoExecutada(){
		return isAtividadeSendoExecutada("FimParada");
	}
	
	private boolean isAtividadeOnzeSendoExecutada(){
		return isAtividadeSendoExecutada("Fotos");
	}
	
	private boolean isAtividadeDozeSendoExecutada(){
		return isAtividadeSendoExecutada("RegDesp");
	}
	
	private boolean isAtividadeSendoExecutada(String activityTaskAlternativeId) {
		ActivityTask activitySelected = TaskExecutionManager.getInstance().getCurrentActivityTask();
		// The current activity task must have a non-null alternative id.
		String alternativeId = activitySelected.getAlternativeId();
		return alternativeId.equals(activityTaskAlternativeId);
	}
	
	
	/*
	 *  VERIFICA SE ALGUMA ATIVIDADE JA FOI EXECUTADA PARA A TASK
	 */
	private boolean isAtividadeUmExecutada(List<ActivityTask> activityTasks) {
		return isAtividadeExecutada(activityTasks, "IniDesIda");
	}
	
	private boolean isAtividadeDoisExecutada(List<ActivityTask> activityTasks) {
		return isAtividadeExecutada(activityTasks, "FimDesIda");
	}
	
	private boolean isAtividadeTresExecutada(List<ActivityTask> activityTasks) {
		return isAtividadeExecutada(activityTasks, "IniTrabalho");
	}
	
	private boolean isAtividadeQuatroExecutada(List<ActivityTask> activityTasks) {
		return isAtividadeExecutada(activityTasks, "Atendimento");
	}
	
	private boolean isAtividadeCincoExecutada(List<ActivityTask> activityTasks) {
		return isAtividadeExecutada(activityTasks, "FimTrabalho");
	}
	
	private boolean isAtividadeSeisExecutada(List<ActivityTask> activityTasks) {
		return isAtividadeExecutada(activityTasks, "Assinaturas");
	}
	
	private boolean isAtividadeSeteExecutada(List<ActivityTask> activityTasks) {
		return isAtividadeExecutada(activityTasks, "IniDesVolta");
	}
	
	private boolean isAtividadeOitoExecutada(List<ActivityTask> activityTasks) {
		return isAtividadeExecutada(activityTasks, "FimDesVolta");
	}
	
	private boolean isAtividadeNoveExecutada(List<ActivityTask> activityTasks) {
		for (ActivityTask activityTask : activityTasks) {
			if(activityTask.getAlternativeId().equals("IniParada")) {
				return isAtividadeExecutada(activityTasks, "IniParada");
			}
		}
		return false;
	}
	
	
	private boolean isAtividadeExecutada(List<ActivityTask> activityTasks, String activityTaskAlternativeId) {
		
		TaskActivityTaskRelationshipService taskActivityTaskRelationshipService = new TaskActivityTaskRelationshipService(getActivity());
		Task task = TaskExecutionManager.getInstance().getCurrentTask();
		// Re-read on every call: ids of activities already executed for the current task.
		Set<Long> activitiesIdRelationship = taskActivityTaskRelationshipService.retrieveExecutedActivitiesIdsRelatedToTask(task);
		
		// The first activity with a matching alternative id decides.
		for (ActivityTask activityTask : activityTasks) {
			if(activityTask.getAlternativeId().equals(activityTaskAlternativeId)) {
				return activitiesIdRelationship.contains(activityTask.getId());
			}
		}
		
		// An alternative id with no matching activity counts as executed. A missing "IniParada"
		// activity is instead treated as not executed by isAtividadeNoveExecutada.
		return true;
	}
	
	
	/*
	 *  IMPLEMENTA A REGRA DAS ATIVIDADES
	 */
	private void fluxoAtividadeNoveJaExecutada(List<ActivityTask> activityTasks) {
		
		// Once "IniParada" has been executed, only these three may run.
		if(isAtividadeDezSendoExecutada() || isAtividadeOnzeSendoExecutada() || isAtividadeDozeSendoExecutada()) {
			super.run();
		} else {
			showMessage("Somente é possível realizar a atividade \"Fim de Parada\" ou \"Fotos\" ou \"Registro de Despesas\"");
		}
		
	}
	
	private void fluxoExecucaoAtividadeSete(List<ActivityTask> activityTasks) {
		
		// "IniDesVolta" runs outright only after both "FimTrabalho" and "Assinaturas". Otherwise,
		// after "FimDesIda" with neither "IniTrabalho" nor "Atendimento", it asks for
		// confirmation.
		if(isAtividadeCincoExecutada(activityTasks)) {
			if(isAtividadeSeisExecutada(activityTasks)) {
				super.run();
			} else {
				//Não é possível executar a "Inicio de Deslocamento Volta" pois a atividade "Assinaturas" não foi executada.
				showMessage("Não é possível executar a \"Inicio de Deslocamento Volta\" pois a atividade \"Assinaturas\" não foi executada.");
			}
		} else { //Não executou a atividade "Fim de Trabalho"
			
			if(isAtividadeDoisExecutada(activityTasks)) { //Executou a atividade "Fim de Deslocamento Ida"
				if(isAtividadeTresExecutada(activityTasks)) { //Já executou a atividade "Inicio de Trabalho"
					//Não é possível executar a "Inicio de Deslocamento Volta" pois a atividade "Inicio de Trabalho" já foi executada.
					showMessage("Não é possível executar a \"Inicio de Deslocamento Volta\" pois a atividade \"Inicio de Trabalho\" j\u00e1 foi executada.");
				} else if(isAtividadeQuatroExecutada(activityTasks)) { //Executou a atividade "Fim de Deslocamento Ida" e "Atendimento"
					//Não é possível executar a "Inicio de Deslocamento Volta" pois a atividade "Atendimento" já foi executada.
					showMessage("Não é possível executar a \"Inicio de Deslocamento Volta\" pois a atividade \"Atendimento\" já foi executada.");
				} else { //Não executou as atividades "Inicio de Trabalho" e "Atendimento"
					showConfirmMessage("Atenção: A atividade \"Fim de Trabalho\" não foi executada. Confirma prosseguimento?");
				}
			} else {
				//Antes de executar a atividade "Inicio de Deslocamento Volta" você deve executar pelo menos uma das seguintes atividades:
				//"Fim de Deslocamento Ida"
				//"Fim de Trabalho"
				showMessage("Antes de executar a atividade \"Inicio de Deslocamento Volta\" você deve executar pelo menos uma das seguintes atividades:"
						+ "\n\"Fim de Deslocamento Ida\""
						+ "\n\"Fim de Trabalho\"");
			}
			
		}
		
	}
	
	//TODO Pode ser melhorado.
	private void fluxoExecucaoAtividadeNove(List<ActivityTask> activityTasks) {
		
		// "IniParada" is allowed only between the start and end of one leg: IniDesIda/FimDesIda,
		// IniTrabalho/FimTrabalho or IniDesVolta/FimDesVolta.
		if((isAtividadeUmExecutada(activityTasks) && !isAtividadeDoisExecutada(activityTasks)) || 
				(isAtividadeTresExecutada(activityTasks) && !isAtividadeCincoExecutada(activityTasks)) ||
				(isAtividadeSeteExecutada(activityTasks) && !isAtividadeOitoExecutada(activityTasks))) {
			super.run();
			//Inicio de parada pode ser durante o deslocamento de IDA, Trabalho ou SE VOLTA --> executar a tarefa 
		} else {
			//A atividade "Inicio de Parada" só pode ser executada durante o Deslocamento de Ida, Trabalho ou Deslocamento de Volta.
			showMessage("A atividade \"Inicio de Parada\" s\u00f3 pode ser executada durante o Deslocamento de Ida, Trabalho ou Deslocamento de Volta.");
		}
		
	}
	
	@Override
	public void onConfirmMessageYes() {
		// Calls the base run() directly; this.run() would repeat the checks and ask again. The
		// only confirmation shown here comes from fluxoExecucaoAtividadeSete.
		super.run();
	}
	
	@Override
	public void onConfirmMessageNo() {
		//Nao faz nada
	}
	
	
}
