/*
 * Saves an edited or newly created location once its mandatory fields and mandatory custom fields
 * are filled. Field values are copied into the Location, and an edition historical is always
 * written. An existing location is also updated in place, and the current task is updated when the
 * ids match. A new location, whose central id is 0, triggers a foreground sync instead. When that
 * sync succeeds, the action either offers to add a task for the new location or finishes and shows
 * the task list.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.LocationDataHistorical;
import com.cyvavik.umovandroid.model.LocationField;
import com.cyvavik.umovandroid.model.LocationQueryResult;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.CustomFieldValueService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LocationDataHistoricalService;
import com.cyvavik.umovandroid.service.LocationFieldService;
import com.cyvavik.umovandroid.service.LocationService;
import com.cyvavik.umovandroid.service.NewLocationService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.sync.ForegroundSyncController;
import com.cyvavik.umovandroid.sync.SyncListener;

import java.util.List;

public class ActionActivityLocationEditOk extends LinkedAction implements SyncListener {

	private Location location;
	private DataResult<LocationField> locationFields;
	private List<CustomFieldValue> customFieldValues;
	/**
	 * Stored in the historical and checked after sync to choose between offering a new task and
	 * returning to the task list.
	 */
	private boolean createTaskForLocation;
	private CustomFieldValueService customFieldValueService;
	private LocationFieldService locationFieldService;
	private TaskService taskService;
	private List<CustomField> customFields;
	
	public ActionActivityLocationEditOk(Activity activity, Location location, DataResult<LocationField> locationFields, List<CustomFieldValue> customFieldValues, boolean createTaskForLocation, List<CustomField> customFields) {
		super(activity, true);
		
		this.location = location;
		this.locationFields = locationFields;
		this.customFieldValues = customFieldValues;
		this.createTaskForLocation = createTaskForLocation;
		customFieldValueService = new CustomFieldValueService(activity);
		locationFieldService = new LocationFieldService(getActivity());
		taskService = new TaskService(getActivity());
		this.customFields = customFields;
	}

	@Override
	public void doAction() {
		// Custom fields are validated only when there are custom values; both checks must pass
		// before anything is saved.
		boolean mandatoryFieldsAreOk = validateMandatoryFields();
		boolean mandatoryCustomFieldsAreOk = true;
		
		if (!customFieldValues.isEmpty()) {
			mandatoryCustomFieldsAreOk = validateMandatoryCustomFields();
		}
		
		if (mandatoryFieldsAreOk && mandatoryCustomFieldsAreOk) {
			updateLocationWithFieldsValues();
			
			// Only existing locations, with a non-zero central id, are written directly; new ones
			// are sent through the sync.
			if (!isNewLocation()) {
				saveLocation();
			}
			
			// Written for both new and existing locations and carries the custom values as JSON.
			saveLocationEditionHistorical();
			
			if (isNewLocation()) { // cria uma nova localidade, deve acionar o sincronismo
				synchronize();
			} else {
				getResult().setFinishActivity(true);
			}
		}
	}
	
	private void synchronize() {
		// The sync is set on the result rather than started here; this action is the listener for
		// its begin and end events.
		ForegroundSyncController syncController = new ForegroundSyncController(getActivity(), getProcessingDialog(), 2, this);
		getResult().setSync(syncController);
	}
	
	private void saveLocationEditionHistorical() {
		LocationDataHistorical locationDataHistorical = new LocationDataHistorical();
		locationDataHistorical.setCreateTaskToNewLocation(createTaskForLocation);
		locationDataHistorical.setLocation(location);
		locationDataHistorical.setCustomFieldsJson(customFieldValueService.convertValuesToJson(customFieldValues));
		
		new LocationDataHistoricalService(getActivity()).createOrUpdate(locationDataHistorical);
	}

	/**
	 * Atualiza os valores de dados associados a localização.
	 */
	private void saveLocation() {
		new LocationService(getActivity()).update(location);
		updateCurrentTaskLocation();
	}

	/**
	 * Atualiza os dados de localidades associados as tarefas.
	 */
	private void updateCurrentTaskLocation() {
		Task task = TaskExecutionManager.getInstance().getCurrentTask();
		
		if (task != null) {
			Location taskLocation = task.getLocation();
			
			if (taskLocation != null) {
				// atualizar na tarefa somente se os ID's batem
				if (taskLocation.getCentralId() == this.location.getCentralId()) {
					task.setLocation(location);
					task.setLocationAlternativeId(location.getAlternativeId());
					task.setLocationDescription(location.getDescription());
					task.setLocationAddress(location.getFormattedAddressToShowAtTaskList());
					// Persists the description, alternative id and address copied above so the
					// task list shows them.
					taskService.updateTaskDescriptionAndOrdination(task);
				}
			}
		}
	}

	private boolean isNewLocation() {
		// A central id of 0 marks a location that has not been synced yet.
		return location.getCentralId() == 0l;
	}
	
	/**
	 * Transfere pagina atual de dados para dados da localidade.
	 */
	private void updateLocationWithFieldsValues() {
		// Copies the field page into the Location first, then the custom values, so later saves
		// and the historical see the edited data.
		locationFieldService.populateLocationValuesWithFieldsValues(locationFields.getQueryResult(), location);
		customFieldValueService.convertCustomFieldValuesToLocalCustomFields(customFieldValues, location);
	}

	private boolean validateMandatoryFields() {
		boolean ok = true;
		// The loop does not stop at the first empty field; setMessage is called once for each
		// empty mandatory field, in list order.
		for (LocationField locationField : locationFields.getQueryResult()) {
			if (locationField.isMandatory() 
					&& locationField.getValue().trim().length() == 0) {
				setMessageMandatoryFields(locationField.getLabel());
				ok = false;
			}
		}
		return ok;
	}

	private boolean validateMandatoryCustomFields() {
		boolean ok = true;
		for (CustomField field : customFields) {
			for (CustomFieldValue value : customFieldValues) {
				// Values are matched to fields by central id; a value with no matching field, or a
				// field with no value, is never checked.
				if (field.getCentralId() == value.getCustomFieldId() && field.isMandatory() && value.getInternalValue().trim().length() == 0) {
					setMessageMandatoryFields(field.getDescription());
					ok = false;
				}
			}
		}
		return ok;
	}

	/**
	 * Builds the localized text, a colon, a newline and the field name.
	 */
	private void setMessageMandatoryFields(String fieldDescription) {
		getResult().setMessage(
				LanguageService.getValue(getActivity(), "messages.emptyRequiredFieldErrorFollowingField") + ":\n" + fieldDescription);
	}
	
	@Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}
	
	@Override
	public void onSyncBegin() {
	}

	@Override
	public void onSyncEnd(final boolean success, final SyncResult syncResult, boolean fromBackground) {
		// A background end has no running action to report to, so a new LinkedAction runs the
		// flow; otherwise it runs within this action's result check.
		if (fromBackground) {
			new LinkedAction(getActivity(), true) {
				
				@Override
				public void undoAction() {
				}
				
				@Override
				public void saveStateForRestore() {
				}
				
				@Override
				public void doAction() {
					onSyncEndFlow(success, syncResult, getResult());
				}
			}.execute();
		} else {
			runAndCheckResult(new Runnable() {
				
				@Override
				public void run() {
					onSyncEndFlow(success, syncResult, getResult());
				}
			});
		}
	}

	private void onSyncEndFlow(boolean success, SyncResult syncResult, ActionResult actionResult) {
		// A failed sync or a non-OK status sets no next action and no finish.
		if (success && syncResult.isStatusOk()) {
			NewLocationService newLocationService = new NewLocationService();
			
			// A task is offered only when requested and the sync produced a new central id, e.g.
			// id 0 falls through to the task list.
			if (createTaskForLocation && newLocationService.getNewLocationCentralId() != 0l) {
				LocationQueryResult queryResult = new LocationQueryResult();
				queryResult.setLocationId(newLocationService.getNewLocationCentralId());
				queryResult.setLocationDetails(newLocationService.getNewLocationDescription());
			
				actionResult.setNextAction(new ActionConfirmAddNewTask(getActivity(), queryResult, true, null));
			} else {
				// por padrão sempre finaliza a atividade de cadastro
				actionResult.setFinishActivity(true);
				actionResult.setNextAction(new ActionShowTasks(getActivity()));
			}
		}
	}
	
	@Override
	public String getDataOnlineQuery() {
		return null;
	}
	
	@Override
	public ActionBehavior getActionBehavior() {
		return null;
	}
}
