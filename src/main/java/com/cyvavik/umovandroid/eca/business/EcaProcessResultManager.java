/*
 * Decides how the ECA flow continues once actions have run or been skipped. Each action's Result
 * is checked for an exception message: the first failure shows a dialog unless the event is the
 * before-finalize one, while successful results have their returned data written into fields of
 * the current section and item, reusing an on-screen component when one exists. Finally the last
 * result goes to the platform event's EcaFlowBehavior and the activity's ECA execution state is
 * cleared; goAheadWithoutExecuteEvent does this last step directly with no result.
 */
package com.cyvavik.umovandroid.eca.business;

import android.content.Context;
import android.text.TextUtils;

import br.com.alrorel.umov.eca.connector.Connector;
import br.com.alrorel.umov.eca.connector.context.output.Data;
import br.com.alrorel.umov.eca.connector.context.output.Destination;
import br.com.alrorel.umov.eca.connector.context.output.Destinations;
import br.com.alrorel.umov.eca.connector.context.output.Result;
import br.com.alrorel.umov.eca.connector.context.output.Values;

import com.cyvavik.umovandroid.component.ComponentsFactory;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.eca.event.EcaPlatformEvent;
import com.cyvavik.umovandroid.eca.event.EcaPlatformEventBeforeFinalizeActivity;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.eca.ActionImpl;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.FieldValidatorService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.view.lib.TTActivityBase;

import java.util.Hashtable;
import java.util.List;

public class EcaProcessResultManager {

	public void goAheadWithoutExecuteEvent(EcaPlatformEvent ecaPlatformEvent, TTActivityBase activityBase) {
		if (activityBase == null) {
			throw new IllegalArgumentException("activityBase cannot be null");
		}
		finalizeExecution(ecaPlatformEvent, activityBase, null, false);
	}
	
	public void processResult(List<ActionImpl> actions, Hashtable<ActionImpl, Result> resultsTable, EcaPlatformEvent ecaPlatformEvent, TTActivityBase activityBase) {
		if (activityBase == null) {
			throw new IllegalArgumentException("activityBase cannot be null");
		}
		//TODO resolver o problema abaixo, não sabe qual result vai ser utilizado, é necessário idenficar qual ou de qual
		Result realResult = null;
		// Stays true unless some action's connector has a return type other than 'Z'; with no
		// actions or only null connectors it stays true.
		boolean returnIsBoolean = true;
		
		// Becomes false after the first failed action and never returns to true.
		boolean goToFlow = true;
		
		if (actions != null && resultsTable != null) {
			for(ActionImpl action : actions) {				
				Result result = resultsTable.get(action);
				// Overwritten on each pass, so the last action's result, possibly null, is what
				// reaches the flow; with actions A then B, B's result is used even if A carried
				// the data.
				realResult = result;
				// After a failure, later failed actions add no dialog of their own.
				boolean returnOk = (!goToFlow && result != null && hasErrorMessage(result)) ? false : processActionResult(ecaPlatformEvent, result, activityBase);
				
				// Later successful actions are still processed after a failure, so their data is
				// still written to fields.
				goToFlow = goToFlow && returnOk; 
				
				Connector connector = action.getConnector();
				if (connector != null && connector.getReturnType() != 'Z') {
					returnIsBoolean = false;
				}
			}
		}
		
		// event 101 always finalizes, even when an action failed
		if (ecaPlatformEvent.getId() == EcaPlatformEventBeforeFinalizeActivity.ID) {
			finalizeExecution(ecaPlatformEvent, activityBase, realResult, returnIsBoolean);
		} else if (goToFlow) {
			finalizeExecution(ecaPlatformEvent, activityBase, realResult, returnIsBoolean);	
		}
	}
	
	protected void finalizeExecution(EcaPlatformEvent ecaPlatformEvent, TTActivityBase activityBase,
			Result realResult, boolean returnIsBoolean) {
		
		EcaFlowBehavior ecaFlowBehavior = ecaPlatformEvent.getEcaFlowBehavior();
		
		// A missing flow behavior is allowed, and the activity's ECA execution state is cleared in
		// every case.
		if (ecaFlowBehavior != null) {
			ecaFlowBehavior.doActionFlow(realResult, returnIsBoolean);
		}
		
		activityBase.clearEcaExecution();
	}
	
	protected boolean processActionResult(EcaPlatformEvent ecaPlatformEvent, Result result, TTActivityBase activityBase) {
		
		// A missing result counts as success with nothing to apply.
		if (result == null) {
			return true;
		}
		
		if (hasErrorMessage(result)) {
			// The before-finalize event shows no dialog because processResult finalizes it
			// regardless of failures.
			if (ecaPlatformEvent.getId() != EcaPlatformEventBeforeFinalizeActivity.ID) {
				showErrorMessage(ecaPlatformEvent, activityBase, result);
			}
			return false;
		}
		// Data is only written for results without an error message.
		processResponse(result);
		processAdditionalResponse(result, activityBase.getActivity());
		return true;
	}
	
	protected boolean hasErrorMessage(Result result) {
		String exceptionMessage = result.getExceptionMessage();
		// Null and empty messages both count as no error.
		return !TextUtils.isEmpty(exceptionMessage);
	}
	
	protected void showErrorMessage(EcaPlatformEvent ecaPlatformEvent, TTActivityBase activityBase, Result result) {
		Runnable closeRunnable = createRunnableForDialog(ecaPlatformEvent, activityBase, result);
		// The dialog has an empty title and the exception text as its message; closing it
		// finalizes the flow through closeRunnable.
		MaterialDesignShowMessageService.getInstance(activityBase.getActivity()).showSimpleMessage(
				"",
				result.getExceptionMessage(),
				closeRunnable,
				false,
				null);
	}
	
	private Runnable createRunnableForDialog(final EcaPlatformEvent ecaPlatformEvent, final TTActivityBase activityBase, final Result result) {
		final EcaProcessResultManager _this = this;
		return new Runnable() {
			@Override
			public void run() {
				// Finalizes with this failed result and returnIsBoolean false, unlike the computed
				// flag in processResult.
				_this.finalizeExecution(ecaPlatformEvent, activityBase, result, false);	
			}
		};
	}
	
	/**
	 * Hook for subclasses; does nothing here.
	 */
	protected void processResponse(Result result) {
		//implementar nas classes específicas
	}
	
	protected void processAdditionalResponse(Result result, Context context) {		
		// Each Data entry applies its values to all of its own destinations.
		for(int i = 0; i < result.getDataSet().size(); i++) {
			Data data = result.getDataSet().get(i);
			processDataAdditionalResponse(context, data.getDestinations(), data.getValues());			
		}
	}
	
	/**
	 * Services are built again for every Data entry; only destinations whose entity is
	 * SectionField are handled, and all others are ignored.
	 */
	protected void processDataAdditionalResponse(Context context, Destinations destinations, Values values) {
		ServiceProvider serviceProvider = new ServiceProvider(context);
		SectionService sectionService = serviceProvider.getService(SectionService.class);
		ItemService itemService = serviceProvider.getService(ItemService.class);
		FieldService fieldService = serviceProvider.getService(FieldService.class);
		FieldHistoricalService fieldHistoricalService = serviceProvider.getService(FieldHistoricalService.class);
		FieldValidatorService fieldValidatorService = new FieldValidatorService(context);
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		ComponentsFactory componentsFactory = ComponentsFactory.getInstance(); 
		
		for(int i = 0; i < destinations.size(); i++) {
			Destination destination = destinations.get(i);
			String entityName = destination.getEntity();
			if (entityName.equals("SectionField")) {
				processSectionFieldValue(context, sectionService, itemService, fieldService, fieldHistoricalService, taskExecutionManager, componentsFactory, fieldValidatorService, destination, values);
			}
		}
	}
	
	protected void processSectionFieldValue(Context context, SectionService sectionService, ItemService itemService, FieldService fieldService, FieldHistoricalService fieldHistoricalService, TaskExecutionManager taskExecutionManager, ComponentsFactory componentsFactory, FieldValidatorService fieldValidatorService, Destination destination, Values values) {
		
		// Stops silently when the section, its matching fields or the item cannot be resolved.
		Section section = getSection(sectionService, taskExecutionManager, destination);
		if (section == null) {
			return;
		}
		
		DataResult<Field> dataResultFields = getFieldsByAlternativeIdAndSection(fieldService, section, destination);
		
		if (!dataResultFields.isOkAndNotEmpty()) {
			return;
		}	
		
		Item item = getItem(itemService, taskExecutionManager, section, destination);
		if (item == null) {
			return;
		}
		
		// Each field with the destination's identifier is set, validated and saved on its own; an
		// exception on one field is swallowed and the loop moves on.
		for(Field field : dataResultFields.getQueryResult()) {
			try {
				TTComponent component = getComponent(taskExecutionManager, componentsFactory, field, context);
				setComponentAnswer(context, component, values);
				DataResult<Object> dataResultOfValidation = isComponentValid(fieldValidatorService, component);
				if (dataResultOfValidation.isOk()) {
					createOrUpdateFieldHistorical(fieldHistoricalService, component, item, section);
				} else {
					// A failed validation is turned into an exception so it skips saving that
					// field, like any other error.
					throw new Exception(dataResultOfValidation.getMessage());
				}
			} catch (Exception e) {						
				//não vou mostrar a mensagem por enquanto					
			}
		}
	}
	
	protected Section getSection(SectionService sectionService, TaskExecutionManager taskExecutionManager, Destination destination) {
		// Only a destination without a section identifier resolves, to the current section; any
		// identifier gives null and the destination is skipped.
		if (destination.getSectionIdentifier() == null) {
			return taskExecutionManager.getCurrentSection();
		} else {
			//TODO não implementado ainda!
			return null;
		}
	}
		
	protected DataResult<Field> getFieldsByAlternativeIdAndSection(FieldService fieldService, Section section, Destination destination) {
		return fieldService.retrieveByAlternativeIdAndSection(destination.getIdentifier(), section.getId());
	}
		
	protected TTComponent getComponent(TaskExecutionManager taskExecutionManager, ComponentsFactory componentsFactory, Field field, Context context) {
		// Prefers the component already on screen whose section field id matches, and otherwise
		// makes a new one for the field.
		List<TTComponent> components = taskExecutionManager.getCurrentComponents();
		if (components != null) {
			for(TTComponent component : components) {
				if (component.getSectionField().getId() == field.getId()) {
					return component;
				} 
			}
		}
		return componentsFactory.makeComponent(field, context, taskExecutionManager);
	}
	
	protected void setComponentAnswer(Context context, TTComponent component, Values values) throws FieldManipulationException {
		String fieldType = component.getSectionField().getFieldType();
		// Fields of type L get no value; all others take the text of the first value only.
		if (!"L".equals(fieldType)) {
			component.setAnswer(values.get(0).getValue());
		} else {
			//TODO implementar depois o set do ID
		}
	}
	
	protected Item getItem(ItemService itemService, TaskExecutionManager taskExecutionManager, Section section, Destination destination) {
		// Same rule as getSection: only a destination without an item identifier resolves, to the
		// current item.
		if (destination.getItemIdentifier() == null) {
			return taskExecutionManager.getCurrentItem();
		} else {
			//TODO não implementado ainda!
			return null;
		}
		
	}
	
	protected DataResult<Object> isComponentValid(FieldValidatorService fieldValidatorService, TTComponent component) {
		return fieldValidatorService.validate(component);
	}
	
	protected void createOrUpdateFieldHistorical(FieldHistoricalService fieldHistoricalService, TTComponent component, Item item, Section section) {
		// Saves against the current activity held by the TaskExecutionManager instance.
		fieldHistoricalService.saveFieldHistoricalToCurrentActivity(component, item, section, TaskExecutionManager.getInstance());
	}
	
}
