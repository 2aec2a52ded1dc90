/*
 * Validates the field components of the current task page and, if they pass, runs expression flows
 * and saves the field historicals before handing control to a subclass. doAction first checks
 * single-value rules over all components, then validates each component on its own and stops at
 * the first failure. Any failure sets a message and marks the result for undo. saveStateForRestore
 * snapshots the current field historicals into a map that undoAction writes back before cancelling
 * the activity. The component list is read once at construction and shared by every method.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.expressions.flow.ExpressionsFlow;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.FieldValidatorService;
import com.cyvavik.umovandroid.type.ActionMessageType;

import java.util.HashMap;
import java.util.List;

public abstract class ActionActivityFieldsValidate extends LinkedAction {

	private FieldHistoricalService fieldHistoricalService;
	/**
	 * Snapshot of field historicals keyed by field id. It starts empty and is replaced on each
	 * saveStateForRestore call, so undoAction restores whatever the last snapshot held.
	 */
	private HashMap<Long, FieldHistorical> backupOfOldFieldHistoricalsByFieldId = new HashMap<Long, FieldHistorical>();
	private List<TTComponent> components;
	private ActivityTaskService activityTaskService;
	/**
	 * Stored for subclasses; nothing in this class reads it.
	 */
	protected int validationMode;
	
	public ActionActivityFieldsValidate(Activity activity, int validationMode) {
		super(activity, true);
		
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));

		// Captured once, so later changes to the manager's current components are not seen by
		// doAction, undoAction or saveAndFinish.
		components = TaskExecutionManager.getInstance().getCurrentComponents();
		this.validationMode = validationMode;
		fieldHistoricalService = new FieldHistoricalService(activity);
		activityTaskService = new ActivityTaskService(getActivity());
	}

	@Override
	public void doAction() {
		FieldValidatorService fieldValidatorService = new FieldValidatorService(getActivity());
		// Checks single-value rules across all components at once, using the current item and
		// activity historical, before any per-component validation.
		DataResult<Object> dataResult = fieldValidatorService 
				.validateSingleValueFields(
						components, 
						TaskExecutionManager.getInstance().getCurrentItem(), 
						TaskExecutionManager.getInstance().getCurrentActivityHistorical());

		if (dataResult.isOk()) {
			boolean validatedWithSuccess = true;
			// Breaks on the first failing component, so only that component's message is shown and
			// the rest are not validated.
			for (TTComponent component : components) {
				if (mustValidateComponent(component)) {
					DataResult<Object> singleResult = fieldValidatorService.validate(component);
					
					if (!singleResult.isOk()) {
						getResult().setMessage(
								singleResult.getMessage(),
								new DialogDismissBehaviorOnActivityFields(getActivity(),
										0, null, false));
						validatedWithSuccess = false;
						break;
					}
				}
			}
			
			if (validatedWithSuccess) {
				executeExpressions();
			} else {
				// Asks the action chain to undo, which reaches undoAction and restores the
				// snapshot.
				getResult().setUndo(true);
			}
		} else {
			// On failure the offending component is expected at index 0 of the query result; a
			// failing result without it would throw here.
			TTComponent component = (TTComponent) dataResult.getQueryResult().get(0);
			// The section field's toast flag drives both the dismiss behavior's last argument and
			// setMessage's third argument.
			boolean showAsToast = component.getSectionField().isShowSingleValueValidationAsToast();
			
			if (showAsToast) {
				getResult().setMessage(
						dataResult.getMessage(), 
						new DialogDismissBehaviorOnActivityFields(getActivity(), 
								2, 
								component, 
								true), 
					true);
			} else {
				getResult().setMessage(
						dataResult.getMessage(), 
						new DialogDismissBehaviorOnActivityFields(getActivity(),
								2, 
								component, 
								false),
					false);
			}
			getResult().setUndo(true);
		}
	}

	/**
	 * Writes the saved historicals back, cancels the activity and tells every component that
	 * editing was cancelled.
	 */
	@Override
	public void undoAction() {
		fieldHistoricalService.overrideHistoricalsForComponents(
				backupOfOldFieldHistoricalsByFieldId, 
				components, 
				TaskExecutionManager.getInstance().getCurrentSection(), 
				TaskExecutionManager.getInstance().getCurrentItem(), 
				TaskExecutionManager.getInstance().getCurrentActivityHistorical(),
				TaskExecutionManager.getInstance());
		
		// garante que a ativdade será excluída
		activityTaskService.cancelActivityIfAnyExecutionStructureWasShowed(TaskExecutionManager.getInstance(), true);
		
		for (TTComponent component : components) {
			component.onEditingEndedCanceled();
		}
	}

	@Override
	public void saveStateForRestore() {
		backupOfOldFieldHistoricalsByFieldId = fieldHistoricalService.copyCurrentHistoricalsOfComponents(
				components, 
				TaskExecutionManager.getInstance().getCurrentSection(), 
				TaskExecutionManager.getInstance().getCurrentItem(),
				TaskExecutionManager.getInstance());
	}

	/**
	 * Returns true unless the field is marked visible-only; in that case a hidden component, with
	 * mustShow false, is skipped.
	 */
	private boolean mustValidateComponent(TTComponent component) {
		boolean must = true;
		
		// se o componente está marcado como somente valida o que aparece na tela
		// então só deve validar se estiver visível
		if (component.getSectionField().mustValidateOnlyIfVisible()) {
			must = component.mustShow();
		}
		
		return must;
	}

	private void executeExpressions() {
		ExpressionsFlow flow = ExpressionsController
				.getInstance(getActivity())
				.getExpressionFlowExecutedInRealTime();
		
		// The real-time flow is checked first; post-field expressions run only when it did not
		// return 3.
		if (flow.getFlow() == 3) {
			// cancelado
			getResult().setUndo(true);
			getResult().setMessage(
					flow.getMessage(),
					new DialogDismissBehaviorOnActivityFields(getActivity(),
							flow.isClearFieldsOfLastShowedPage() 
								? 1 
										: 0, 
								null, 
								false), 
					flow.isShowMessageAsToast());
		} else {
			// segue
			flow = ExpressionsController
					.getInstance(getActivity())
					.executePostFieldExpressions(TaskExecutionManager.getInstance());
			
			// Flow values other than 1, 2 and 3 set no message, undo or next step.
			if (flow.getFlow() == 3) {
				// cancelado
				getResult().setUndo(true);
				getResult().setMessage(
						flow.getMessage(),
						new DialogDismissBehaviorOnActivityFields(getActivity(),
								flow.isClearFieldsOfLastShowedPage() 
									? 1 
											: 0, 
										null, 
										false), 
						flow.isShowMessageAsToast());
			} else if (flow.getFlow() == 2){
				// quebra a execução e exibe uma caixa de alerta. Continua tudo.
				getResult().setMessage(
						new ActionMessage(null, flow.getMessage(), flow.isShowMessageAsToast() ? ActionMessageType.TOAST : ActionMessageType.SIMPLE, new ActionMessage.ActionMessageCallback() {
							
							@Override
							public void onMessageDismissed(boolean confirmed) {
								// The save runs once the alert is dismissed, whether or not it was
								// confirmed.
								saveAndFinish();
							}
						}));
			} else if (flow.getFlow() == 1) {
				// continua tudo
				saveAndFinish();
			}
		}
	}
	
	/**
	 * Grava os dados do histórico dos campos na atividade atual e segue o fluxo de sucesso.
	 */
	private void saveAndFinish() {
		try {
			// onEditingEnded on every component and the historical save share one transaction.
			DataBaseManager.getInstance(getActivity()).beginDatabaseTransaction();
			
			for (TTComponent component : components) {
				component.onEditingEnded();
			}
			
			fieldHistoricalService
			.saveFieldHistoricalsToCurrentActivity(components, 
					TaskExecutionManager.getInstance().getCurrentItem(), 
					TaskExecutionManager.getInstance().getCurrentSection(), 
					TaskExecutionManager.getInstance());
			
			// Reached only if nothing above threw; an exception skips it, and the finally block
			// then ends the transaction without marking success.
			DataBaseManager.getInstance(getActivity()).setTransactionSuccessful();
		} finally {
			DataBaseManager.getInstance(getActivity()).endDataBaseTransaction();
		}
		
		// Runs after the transaction has closed, and only when the save did not throw.
		executeSuccessfulFlowAfterValidate();
	}
	
	/**
	 * Subclasses define what follows a successful validate-and-save, typically the next screen or
	 * step.
	 */
	protected abstract void executeSuccessfulFlowAfterValidate();
}
