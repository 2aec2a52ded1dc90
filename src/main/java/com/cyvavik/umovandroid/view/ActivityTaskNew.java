/*
 * Shows the current task's data and its location's data in two sections of one screen, and offers
 * actions on them from a menu, a floating button and a navigation drawer. onCreateBusiness takes
 * the task from TaskExecutionManager and the two lists of viewable custom fields from the intent
 * extras, then fills each section. Each section gets its standard fields from a service and then
 * its custom fields, with empty values skipped. A section stays hidden until its first row is
 * added. Which menu items and buttons appear depends on the feature toggle, the system parameters,
 * the agent environment and whether any list-type custom fields exist.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionEditLocation;
import com.cyvavik.umovandroid.action.ActionExecuteTask;
import com.cyvavik.umovandroid.action.ActionSelectTaskFromNavigationDrawer;
import com.cyvavik.umovandroid.action.ActionShowAnaliticalQuery;
import com.cyvavik.umovandroid.action.ActionShowGeocoordinatesOrAddressOnMap;
import com.cyvavik.umovandroid.action.ActionStemac;
import com.cyvavik.umovandroid.action.ActionViewCustomField;
import com.cyvavik.umovandroid.adapter.TaskListAdapterNew;
import com.cyvavik.umovandroid.component.TTTextBoxNew;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.CustomFieldImpl;
import com.cyvavik.umovandroid.model.LocationField;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskField;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LocationFieldService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.TaskFieldService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Activity que exibe os dados da tarefa e do local
 * 
 */
public class ActivityTaskNew extends TTActionBarActivity {

	/**
	 * Intent extra holding a serializable List<CustomFieldImpl> for the task section. It must be
	 * present, because getAllMultiValuedCustomFields and showCustomFields iterate it without a
	 * null check.
	 */
	public static final String ID_EXTRA_TASK_CUSTOM_FIELDS_AND_VALUES = "com.cyvavik.umovandroid.view.ActivityTaskNew.customFieldsFromTask";

	/**
	 * Same as the task extra, but for the location section; it is also required to be non-null.
	 */
	public static final String ID_EXTRA_LOCATION_CUSTOM_FIELDS_AND_VALUES = "com.cyvavik.umovandroid.view.ActivityTaskNew.customFieldsFromLocation";

	/**
	 * Boolean extra that controls the execute menu item. When it is absent it is read as true, and
	 * it is only consulted while the material design interface is off.
	 */
	public static final String ID_EXTRA_CAN_EXECUTE_TASK = "com.cyvavik.umovandroid.view.ActivityTaskNew.canExecuteTask";

	private Task currentTask;

	private List<CustomFieldImpl> customFieldsTaskAllowedToView;

	private List<CustomFieldImpl> customFieldsLocationAllowedToView;

	/**
	 * The entries of both custom field lists whose type is "L", computed once in onCreateBusiness.
	 * It decides whether the custom-fields menu item is visible and is handed to
	 * ActionViewCustomField.
	 */
	private List<CustomFieldImpl> multiValuedCustomFields;

	public ActivityTaskNew() {
		// The toggle is read once, when the activity is constructed, and passed to the superclass.
		super(new FeatureToggleService().getFeatureToggle().isShowMenuTaskInExecutionActivity());
	}

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {

		setContentView(R.layout.activity_task_new);

		setBackAction(LanguageService.getValue(this, "general.data"), new ActionBack(this));

		// The task is taken from the shared execution manager, not from the intent, so a current
		// task must already be set before this screen opens.
		currentTask = TaskExecutionManager.getInstance().getCurrentTask();
		customFieldsTaskAllowedToView = (List<CustomFieldImpl>) getIntent().getSerializableExtra(ID_EXTRA_TASK_CUSTOM_FIELDS_AND_VALUES);
		customFieldsLocationAllowedToView = (List<CustomFieldImpl>) getIntent().getSerializableExtra(ID_EXTRA_LOCATION_CUSTOM_FIELDS_AND_VALUES);

		// Must run after both lists are read from the intent, because it concatenates them.
		multiValuedCustomFields = getAllMultiValuedCustomFields();

		configureFABEditData();
		addTaskFields();
		addLocationFields();
	}

	/**
	 * The edit panel is shown only when all three hold: the material design toggle is on, the
	 * parameters allow editing locations, and the location is not marked deny-edition. In every
	 * other case it is set to GONE.
	 */
	private void configureFABEditData() {
		LinearLayout fabButtonsPanel = (LinearLayout) findViewById(R.id.fabs);

		if (featureToggleService.getFeatureToggle().isEnableMaterialDesignInterface()) {
			if (systemParametersService.getSystemParameters().canEditLocation() && !currentTask.getLocation().isDenyEdition()) {

				fabButtonsPanel.setVisibility(View.VISIBLE);

				configureFloatingActionButtonOnView(R.id.editLocation, "icon_edit");
				// Opens the same offline location edit that the edit-location menu item triggers.
				getFloatingActionButton().setOnClickListener(getOnClickEditLocationButton());
			} else {

				fabButtonsPanel.setVisibility(View.GONE);
			}
		} else {

			fabButtonsPanel.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener getOnClickEditLocationButton() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionEditLocation
						.createActionForEditLocationOffline(getActivity(), currentTask.getLocation()).executeSafety();
			}
		};
	}

	/**
	 * Hides the container and then removes children from the end until only the first two are
	 * left. For example, with five children the last three go. A section that gets no rows
	 * afterwards therefore stays hidden.
	 */
	private void clearContainer(LinearLayout container) {
		if (container != null) {
			container.setVisibility(View.GONE);

			while (container.getChildCount() > 2) {
				container.removeViewAt(container.getChildCount() - 1);
			}
		}
	}

	private void addViewToContainer(LinearLayout container, View view) {
		container.addView(view);

		// The first row added makes a hidden section visible again; later rows leave visibility as
		// it is.
		if (container.getVisibility() == View.GONE) {
			container.setVisibility(View.VISIBLE);
		}
	}

	@SuppressWarnings("unchecked")
	private void addTaskFields() {
		LinearLayout taskContainer = (LinearLayout) findViewById(R.id.activity_task_new_task_container);
		TextView taskHeader = (TextView) findViewById(R.id.activity_task_new_task_container_description);

		taskHeader.setText(LanguageService.getValue(this, "screen.task.header.task").toUpperCase());
		clearContainer(taskContainer);

		// Standard task fields whose value is null or "" are skipped. The id passed is 0, so task
		// fields never get the email treatment.
		for (TaskField taskFieldTarget : new TaskFieldService(this).retrieveTaskFieldsToShow(currentTask).getQueryResult()) {

			if (!TextUtils.isEmpty(taskFieldTarget.getValue())) {

				addViewToContainer(taskContainer,
						getViewToShowValue(taskFieldTarget.getLabel(), taskFieldTarget.getValue(), 0));
			}

		}

		// Custom fields are appended after the standard fields, into the same container.
		showCustomFields(customFieldsTaskAllowedToView, taskContainer);
	}

	private void addLocationFields() {
		LinearLayout locationContainer = (LinearLayout) findViewById(R.id.activity_task_new_location_container);
		TextView locationHeader = (TextView) findViewById(R.id.activity_task_new_location_container_description);
		locationHeader.setText(LanguageService.getValue(this, "screen.task.header.location").toUpperCase());

		clearContainer(locationContainer);

		LocationFieldService locationService = new LocationFieldService(this);

		List<LocationField> locationFieldsToShow = locationService.retrieveLocationFieldsToShow(currentTask.getLocation()).getQueryResult();

		for (LocationField locationFieldTarget : locationFieldsToShow) {

			// The description, not the raw value, is what is tested and shown.
			if (!TextUtils.isEmpty(locationFieldTarget.getValueDescription())) {
				View viewForValue = getViewToShowValue(locationFieldTarget.getLabel(), locationFieldTarget.getValueDescription(), locationFieldTarget.getFieldId());

				// This field reuses the tip ImageButton in the row header as a map button. Its
				// background is cleared so only the gray map image shows, and a click opens the
				// task's coordinates or address on a map.
				if (isStreetField(locationFieldTarget)) {
					ImageButton mapButton = (ImageButton) viewForValue.findViewById(R.id.components_header).findViewById(R.id.tip);
					mapButton.setVisibility(View.VISIBLE);
					mapButton.setBackgroundDrawable(null);
					mapButton.setImageResource(R.drawable.location_map_gray);
					mapButton.setOnClickListener(new ActionShowGeocoordinatesOrAddressOnMap(this, currentTask));
				}

				addViewToContainer(locationContainer, viewForValue);
			}

		}

		showCustomFields(customFieldsLocationAllowedToView, locationContainer);
	}

	private boolean isStreetField(LocationField fieldTarget) {
		// Only location field id 5 gets the map button.
		return fieldTarget.getFieldId() == 5;
	}

	/**
	 * Shorthand for a plain row: type "A", editable true. Callers must pass a non-null value,
	 * because its length is taken.
	 */
	private View getViewToShowValue(String label, String value, int idField) {
		return getViewToShowValue("A", label, value, idField, true);
	}

	@SuppressWarnings("deprecation")
	private View getViewToShowValue(String type, String label, String value, int idField, boolean editable) {
		// The text box is sized to the value's length and filled directly with the answer before
		// its view is built.
		TTTextBoxNew editText = new TTTextBoxNew(label, false, value.length(), type, this, null);
		editText.setAnswerWithoutSectionField(value);

		View view = editText.createView(this, false);
		// With field id 15, the bottom-line background is removed and the EditText is enabled so
		// that Linkify can make email addresses tappable. Only location fields pass a non-zero id,
		// so only they can reach this branch.
		if (isFieldEmail(idField)) {
			view.findViewById(R.id.uMovComponentsContainerWithBottomLine).setBackgroundDrawable(null);
			((EditText) view.findViewById(R.id.ttTextBoxEditTextNew)).setEnabled(true);

			Linkify.addLinks(((EditText) view.findViewById(R.id.ttTextBoxEditTextNew)), Linkify.EMAIL_ADDRESSES);

		}

		return view;
	}

	/**
	 * Chooses how to show each custom field from its type code. "D" and "T" values are parsed from
	 * the database format and shown as a localized date or time; if parsing returns null, no row
	 * is added. "L" values are joined into one plain "A" row. Any other type goes to the final
	 * branch.
	 */
	private void showCustomFields(List<CustomFieldImpl> customFieldsAllowedToView, LinearLayout container) {

		DateFormatter formatter = new DateFormatter();

		for (CustomFieldImpl customFieldTarget : customFieldsAllowedToView) {

			if (customFieldTarget.getType().equals("D")) {

				Date dateTarget = formatter.convertStringDBFormatToDate(getCustomFieldValue(customFieldTarget));

				if (dateTarget != null) {
					addViewToContainer(container, getViewToShowValue(customFieldTarget.getType(), customFieldTarget.getDescription().toUpperCase(), formatter.convertDateToStringLocalizedFormat(dateTarget), 0, customFieldTarget.isEditable()));
				}

			} else if (customFieldTarget.getType().equals("T")) {

				Date dateTarget = formatter.convertStringDBFormatToDate(getCustomFieldValue(customFieldTarget));

				if (dateTarget != null) {
					addViewToContainer(container, getViewToShowValue(customFieldTarget.getType(), customFieldTarget.getDescription().toUpperCase(), formatter.convertTimeToStringLocalizedFormat(dateTarget), 0, customFieldTarget.isEditable()));
				}

			} else if (customFieldTarget.getType().equals("L")) {

				StringBuilder builder = new StringBuilder();
				// Every element is followed by a newline, so the values ["a", "b"] become
				// "a\nb\n". An empty values list gives "", and no row is added.
				for (Object targetValues : customFieldTarget.getValues()) {
					builder.append(targetValues.toString());
					builder.append('\n');
				}

				if (!TextUtils.isEmpty(builder.toString())) {
					addViewToContainer(container, getViewToShowValue("A", customFieldTarget.getDescription().toUpperCase(), builder.toString(), 0, customFieldTarget.isEditable()));
				}

			} else if (mustShowOnViewContainer(customFieldTarget) && !TextUtils.isEmpty(getCustomFieldValue(customFieldTarget))) {
				addViewToContainer(container, getViewToShowValue(customFieldTarget.getType(), customFieldTarget.getDescription().toUpperCase(), getCustomFieldValue(customFieldTarget), 0, customFieldTarget.isEditable()));
			}
		}
	}

	/**
	 * Prefers the first element of the values list and falls back to the single value when the
	 * list is empty. That first element must be a String, since it is cast.
	 */
	private String getCustomFieldValue(CustomFieldImpl customField) {
		String result;

		if (customField.getValues().isEmpty()) {
			result = customField.getValue();
		} else {
			result = (String) customField.getValues().get(0);
		}

		return result;
	}

	private boolean mustShowOnViewContainer(CustomFieldImpl customFieldTarget) {
		return customFieldTarget.getType().equals("A") || customFieldTarget.getType().equals("N") || customFieldTarget.getType().equals("T") || customFieldTarget.getType().equals("L");
	}

	/**
	 * Separa os campos customizados multivalorados (tipo lista) da tarefa e do local, para que possam ser exibidos
	 * em uma tela secundária.
	 */
	@SuppressWarnings("unchecked")
	private List<CustomFieldImpl> getAllMultiValuedCustomFields() {
		List<CustomFieldImpl> result = new ArrayList<CustomFieldImpl>();

		List<CustomFieldImpl> allFields = new ArrayList<CustomFieldImpl>();
		// Task fields come before location fields, and the result keeps that order.
		allFields.addAll(customFieldsTaskAllowedToView);
		allFields.addAll(customFieldsLocationAllowedToView);

		for (CustomFieldImpl fieldTarget : allFields) {
			if (fieldTarget.getType().equals("L")) {
				result.add(fieldTarget);
			}
		}

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_activity_task_new, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		ServiceProvider serviceProvider = new ServiceProvider(this);

		final AgentService agentService = serviceProvider.getService(AgentService.class);
		final CustomThemeService iconThemeService = serviceProvider.getService(CustomThemeService.class);

		// Visibility of the analytical query item follows the system parameter that controls
		// showing queries.
		menu.findItem(R.id.menu_activity_task_new_analitical_query).setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "task.action.analiticalQuery")));
		menu.findItem(R.id.menu_activity_task_new_analitical_query).setVisible(systemParametersService.getSystemParameters().isShowQueriesButton());

		// The detail item is labeled with a fixed string, not a LanguageService key, and is shown
		// only in the Stemac environment.
		menu.findItem(R.id.menu_activity_task_new_stemac_detail).setTitle(customThemeService.getTextWithThemePrimaryColor("Detalhar"));
		menu.findItem(R.id.menu_activity_task_new_stemac_detail).setIcon(iconThemeService.getDrawableIdByButtonsIconsGroup("icon_list"));
		menu.findItem(R.id.menu_activity_task_new_stemac_detail).setVisible(agentService.isStemacEnvironment());

		menu.findItem(R.id.menu_activity_task_new_show_custom_fields).setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "task.action.viewCustomField")));
		menu.findItem(R.id.menu_activity_task_new_show_custom_fields).setVisible(!multiValuedCustomFields.isEmpty());

		// With material design off, execute and edit location are offered as menu items. With it
		// on, both are hidden here, and location editing is offered by the floating button set up
		// in configureFABEditData instead.
		if (!featureToggleService.getFeatureToggle().isEnableMaterialDesignInterface()) {
			menu.findItem(R.id.menu_activity_task_new_execute).setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "task.action.execute")));
			menu.findItem(R.id.menu_activity_task_new_execute).setIcon(iconThemeService.getDrawableIdByButtonsIconsGroup("icon_check"));
			menu.findItem(R.id.menu_activity_task_new_execute).setVisible(getIntent().getBooleanExtra(ID_EXTRA_CAN_EXECUTE_TASK, Boolean.TRUE));

			menu.findItem(R.id.menu_activity_task_new_edit_ocation).setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "task.action.edit.local")));
			// Same condition as the floating button, but here the task is read again from
			// TaskExecutionManager instead of from currentTask.
			menu.findItem(R.id.menu_activity_task_new_edit_ocation).setVisible(systemParametersService.getSystemParameters().canEditLocation() && !TaskExecutionManager.getInstance().getCurrentTask().getLocation().isDenyEdition());
		} else {
			menu.findItem(R.id.menu_activity_task_new_execute).setVisible(Boolean.FALSE);
			menu.findItem(R.id.menu_activity_task_new_edit_ocation).setVisible(Boolean.FALSE);
		}

		return true;
	}

	@Override
	public synchronized boolean onOptionsItemSelected(MenuItem item) {

		// The drawer toggle gets the event first; if it handles the event, nothing below runs.
		if (isShowNavigationDrawer() && getActionBarDrawerToggle().onOptionsItemSelected(item))
			return true;

		// The superclass result is ignored. This method returns true for every item, including ids
		// it does not recognise.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
			case R.id.menu_activity_task_new_analitical_query:
				new ActionShowAnaliticalQuery(this, currentTask.getLocation()).executeSafety();
				break;
			case R.id.menu_activity_task_new_edit_ocation:
				ActionEditLocation.createActionForEditLocationOffline(this, currentTask
						.getLocation()).executeSafety();
				break;
			case R.id.menu_activity_task_new_execute:
				// Starts task execution using the FORWARD_FLOW mode.
				new ActionExecuteTask(this, ActionExecuteTask.FORWARD_FLOW).executeSafety();
				break;
			case R.id.menu_activity_task_new_show_custom_fields:
				// Passes the list-type fields collected in onCreateBusiness; this item is only
				// visible when that list is non-empty.
				new ActionViewCustomField(this, multiValuedCustomFields).executeSafety();
				break;
			case R.id.menu_activity_task_new_stemac_detail:
				new ActionStemac(this, 1).executeSafety();
				break;
			default:
				break;
		}

		return true;
	}

	@Override
	public AdapterView.OnItemClickListener getListItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listAdapter, View v, int position, long id) {
				// The drawer is closed before the selected task is handed to the selection action.
				// This action is run with execute() rather than executeSafety().
				closeDrawer();
				new ActionSelectTaskFromNavigationDrawer(getActivity(),
						((TaskListAdapterNew) listAdapter.getAdapter()).getItem(position), false).execute();
			}
		};
	}

	@Override
	public BaseAdapter getAdapterForNavigationDrawer() {
		// The drawer lists the tasks of the activity type that TaskExecutionManager currently
		// holds, which is the same source the task on this screen comes from.
		ActivityType currentActivityType = TaskExecutionManager.getInstance().getCurrentActivityType();

		return new TaskListAdapterNew(getActivity(), null, new TaskService(
				getActivity())
				.getTasksToShowOnActivityTasks(currentActivityType),
				true, true, currentActivityType, true, false);
	}

	private boolean isFieldEmail(int idField) {
		return 15 == idField;
	}

}
