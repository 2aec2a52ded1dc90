/*
 * Builds the form that confirms creating a new task at a chosen location, then submits it.
 * onCreateBusiness reads the location and task types from the intent and loads system parameters.
 * It then adds, in order, a read-only location box, the start date and time, optional end date and
 * time, an observation box and a task type list. Which optional widgets appear depends on system
 * parameters and on whether task fields 25, 26, 12 and 40 exist. Confirmation comes from the OK
 * menu item or a floating button, chosen by the material-design toggle. onConfirmAddNewTasks
 * merges each date with its time, writes the results onto locationDetail and runs
 * ActionConfirmAddNewTask.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionConfirmAddNewTask;
import com.cyvavik.umovandroid.component.TTDateNew;
import com.cyvavik.umovandroid.component.TTTextBoxNew;
import com.cyvavik.umovandroid.component.TTTimeNew;
import com.cyvavik.umovandroid.component.TTUniqueListNew;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.util.SectionFieldValuesConverter;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.LocationQueryResult;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.TaskField;
import com.cyvavik.umovandroid.model.TaskType;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskFieldService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ActivityConfirmAddNewTaskNew extends TTActionBarActivity {

	/**
	 * Intent extra keys for a serializable LocationQueryResult and a serializable List of
	 * TaskType; onCreateBusiness reads both once.
	 */
	public static final String ID_EXTRA_LOCATION_DETAIL = "com.cyvavik.umovandroid.view.ActivityConfirmAddNewTaskNew.ID_EXTRA_LOCATION_DETAIL";
	public static final String ID_EXTRA_TASK_TYPES = "com.cyvavik.umovandroid.view.ActivityConfirmAddNewTaskNew.ID_EXTRA_TASK_TYPES";

	/**
	 * The location record received from the caller. onConfirmAddNewTasks writes the start, end and
	 * observation onto this object and passes it to the action.
	 */
	private LocationQueryResult locationDetail;
	/**
	 * The start and end pairs are always created, but the end pair is added to the screen only
	 * when end dates are enabled. observation and taskTypesUniqueList stay null when their task
	 * field record is missing.
	 */
	private TTDateNew startDate;
	private TTTimeNew startTime;
	private TTDateNew endDate;
	private TTTimeNew endTime;
	private SystemParameters systemParameters;
	private TTTextBoxNew observation;
	private TTUniqueListNew taskTypesUniqueList;
	private List<TaskType> taskTypes;
	/**
	 * Created at the end of onCreateBusiness and used only on confirm, to parse widget text back
	 * into dates.
	 */
	private SectionFieldValuesConverter sectionFieldValuesConverter;

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_confirm_add_new_task_new);

		locationDetail = (LocationQueryResult) getIntent().getSerializableExtra(
				ID_EXTRA_LOCATION_DETAIL);
		taskTypes = (List<TaskType>) getIntent().getSerializableExtra(ID_EXTRA_TASK_TYPES);
		LinearLayout containerView = (LinearLayout) findViewById(R.id.activity_confirm_add_new_task_new_container);
		setBackAction(
				LanguageService.getValue(getActivity(), "listTasks.action.includeTask"),
				new ActionBack(this));
		// Must be loaded before the widgets are built, because addComponents reads its flags.
		systemParameters = (new SystemParametersService(this)).getSystemParameters();
		addLocationDetailComponent(locationDetail, containerView);
		addComponents(containerView);
		manageFABConfirmAddNewTask();
		sectionFieldValuesConverter = new SectionFieldValuesConverter();
	}

	private void addLocationDetailComponent(LocationQueryResult locationDetailResult,
			LinearLayout container) {
		// '#' separators in the location details become line breaks, and the box's length argument
		// is set to exactly the text length.
		String locationDetails = locationDetailResult.getLocationDetails().replace('#', '\n')
				.trim();
		TTTextBoxNew locationDetail = new TTTextBoxNew(
				LanguageService.getValue(this, "general.where"), false, locationDetails.length(),
				"A", this, null);
		// If setting the text fails, the box is still added, just without the details.
		try {
			locationDetail.setAnswer(locationDetails);
		} catch (FieldManipulationException e) {

		}
		container.addView(locationDetail.createView(this, false));

	}

	private void addComponents(LinearLayout container) {

		// Captured once, so the start date and start time are prefilled from the same instant.
		Calendar calendar = Calendar.getInstance();
		Date currentDate = calendar.getTime();

		startDate = new TTDateNew(LanguageService.getValue(this, "general.startDate"), this, true,
				null);
		startTime = new TTTimeNew("", this, true, null);

		// When the parameter disables the initial date, the start fields stay empty. Confirming
		// then shows the start-date-required message until the user fills them.
		if (!systemParameters.isDisableShowInitialDateWhenCreateNewTask()) {
			startDate.setAnswerWithoutSectionField(currentDate);
			startTime.setAnswerWithoutSectionField(currentDate);
		}

		container.addView(startDate.createView(this, false));
		container.addView(startTime.createView(this, false));

		// The end pair is built even when hidden, so onConfirmAddNewTasks can read their answers
		// without null checks.
		endDate = new TTDateNew(LanguageService.getValue(this, "general.finishDate"), this, null);
		endTime = new TTTimeNew("", this, null);

		TaskFieldService taskFieldService = new TaskFieldService(this);
		// Each end widget is prefilled only if its task field record exists. TaskFieldService
		// turns that field's default value into a date or a time.
		if (systemParameters.isShowEndDateInCreateTask()) {
			TaskField taskField = new TaskField();
			taskField.setFieldId(25);
			taskField = taskFieldService.retrieve(taskField).getFirstElementFromQueryResult();
			if (taskField != null) {
				Date dateDifferenceBetweenCurrentDate = taskFieldService
						.getDefaultProvidedEndTaskDate(taskField.getDefaultValue());
				endDate.setAnswerWithoutSectionField(dateDifferenceBetweenCurrentDate);
			}

			taskField = new TaskField();
			taskField.setFieldId(26);
			taskField = taskFieldService.retrieve(taskField).getFirstElementFromQueryResult();
			if (taskField != null) {
				Date defaultProvidedEndTaskTime = taskFieldService
						.getDefaultProvidedEndTaskTime(taskField.getDefaultValue());
				endTime.setAnswerWithoutSectionField(defaultProvidedEndTaskTime);
			}

			container.addView(endDate.createView(this, false));
			container.addView(endTime.createView(this, false));
		}

		// Observation
		TaskField taskField = new TaskField();
		taskField.setFieldId(12);
		taskField = taskFieldService.retrieve(taskField).getFirstElementFromQueryResult();
		// Without this task field record, the observation box is not shown and observation stays
		// null; onConfirmAddNewTasks checks for that.
		if (taskField != null) {
			Field observationField = new Field(true, LanguageService.getValue(this,
					"task.observation"), true, 500, "A");

			observation = new TTTextBoxNew(observationField, this, null);
			container.addView(observation.createView(this, false));
		}

		// Task Type
		showTaskTypes(container);
	}

	private void showTaskTypes(LinearLayout container) {
		TaskFieldService taskFieldService = new TaskFieldService(this);
		TaskField taskField = new TaskField();
		taskField.setFieldId(40);
		taskField = taskFieldService.retrieve(taskField).getFirstElementFromQueryResult();
		// The list needs both the task field record and at least one task type. The field's
		// editable flag decides whether the list can be changed.
		if (taskField != null && !taskTypes.isEmpty()) {
			boolean isEditable = taskField.isEditable();

			// Option "0" is a placeholder shown with the select text, followed by one option per
			// task type keyed by its central id. For types with ids 7 and 9, the options are "0",
			// "7" and "9", hence the size + 1 capacity.
			List<SimpleModel> optionItems = new ArrayList<SimpleModel>(taskTypes.size() + 1);
			optionItems.add(new SimpleModel("0", getString(R.string.select), ""));
			for (TaskType taskType : taskTypes) {
				SimpleModel optionItem = new SimpleModel(String.valueOf(taskType.getCentralId()),
						taskType.getDescription(), "");
				optionItems.add(optionItem);
			}
			String label = LanguageService.getValue(this, "screen.task.type");
			taskTypesUniqueList = new TTUniqueListNew(label, this, optionItems,
					TaskExecutionManager.getInstance(), isEditable);

			container.addView(taskTypesUniqueList.createView(this, false));
			String defaultValue = taskField.getDefaultValue();
			// A non-empty default from the task field preselects an option; any failure to apply
			// it is ignored and the list stays as built.
			if (!TextUtils.isEmpty(defaultValue)) {
				try {
					taskTypesUniqueList.setAnswer(defaultValue);
				} catch (Exception e) {
					// do nothing
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_confirm_add_new_task_new, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// With the material-design interface, confirming happens on the floating button, so the OK
		// item is hidden. Otherwise the OK item gets the themed title and check icon.
		if (featureToggleService.getFeatureToggle().isEnableMaterialDesignInterface()) {
			menu.findItem(R.id.menu_activity_confirm_add_new_task_new_ok).setVisible(false);
		} else {
			MenuItem menuItemConfirm = menu.findItem(R.id.menu_activity_confirm_add_new_task_new_ok);
			menuItemConfirm.setTitle(customThemeService
					.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.ok")));

			ServiceProvider provider = new ServiceProvider(this);
			CustomThemeService themeService = provider.getService(CustomThemeService.class);
			menuItemConfirm.setIcon(themeService.getDrawableIdByButtonsIconsGroup("icon_check"));
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Only the OK item triggers confirmation, yet every selection returns true.
		if (item.getItemId() == R.id.menu_activity_confirm_add_new_task_new_ok) {
			onConfirmAddNewTasks();
		}
		return true;
	}

	/**
	 * REGRAS ASSOCIADAS AO FAB DE CONFIRMAÇÃO DE CRIAÇÃO DA TAREFA
	 * 
	 */
	private void manageFABConfirmAddNewTask() {
		// Shows the floating button bar with the check icon only under the material-design toggle.
		// This is the opposite setting to the one that shows the OK menu item in
		// onPrepareOptionsMenu.
		LinearLayout fabs = (LinearLayout) findViewById(R.id.fabs);
		if (featureToggleService.getFeatureToggle().isEnableMaterialDesignInterface()) {
			fabs.setVisibility(View.VISIBLE);
			configureFloatingActionButtonOnView(R.id.confirmCreateNewTask, "icon_check");
		} else {
			fabs.setVisibility(View.GONE);
		}
	}

	private void onConfirmAddNewTasks() {
		onConfirmAddNewTasks(null);
	}

	/**
	 * Takes a View so it fits the click-handler signature. The view is never read, and the menu
	 * path passes null.
	 */
	public void onConfirmAddNewTasks(View view) {
		// Caso a data de início não tenha sido preenchida não será possível
		// criar a tarefa
		if (!TextUtils.isEmpty(startDate.getAnswer()) && !TextUtils.isEmpty(startTime.getAnswer())) {
			// These locals shadow the widget fields, so the widgets are reached through this.
			Calendar startDate = Calendar.getInstance();
			startDate.setTime(this.sectionFieldValuesConverter.convertFormatedTextToDate(
					this.startDate.getAnswer(), true, false));
			Calendar startTime = Calendar.getInstance();
			startTime.setTime(this.sectionFieldValuesConverter.convertFormatedTextToDate(
					this.startTime.getAnswer(), false, true));
			// Combines the date part of one calendar with the time part of the other into a single
			// start instant.
			startDate = getResultCalendar(startDate, startTime);

			Calendar endDate = getEndDate();
			// Each is null when its widget is empty. A null date or time makes the merged end
			// null, so the task is saved with no end date.
			Calendar endTime = getEndTime();

			if (!TextUtils.isEmpty(this.endTime.getAnswer())) {
				endTime.setTime(this.sectionFieldValuesConverter.convertFormatedTextToDate(
						this.endTime.getAnswer(), false, true));
			}

			endDate = getResultCalendar(endDate, endTime);

			locationDetail.setStartDate(startDate.getTime());
			locationDetail.setEndDate(endDate != null ? endDate.getTime() : null);
			if (observation != null) {
				locationDetail.setObservation(observation.getAnswer());
			}

			// Matches the list's answer against each task type's central id as text, ignoring
			// case. The placeholder "0" finds no type unless one has id 0, so selectedTaskType
			// stays null.
			TaskType selectedTaskType = null;
			if (taskTypesUniqueList != null) {
				String taskTypeId = taskTypesUniqueList.getAnswer();
				Iterator<TaskType> iterator = taskTypes.iterator();
				while (iterator.hasNext()) {
					TaskType taskType = iterator.next();
					if (taskTypeId.equalsIgnoreCase(String.valueOf(taskType.getCentralId()))) {
						selectedTaskType = taskType;
						break;
					}
				}
			}
			
			ActionConfirmAddNewTask actionConfirmAddNewTask = new ActionConfirmAddNewTask(this,
					locationDetail, false, selectedTaskType);
			actionConfirmAddNewTask.execute();
		} else {
			MaterialDesignShowMessageService showMessageService = MaterialDesignShowMessageService
					.getInstance(this);
			showMessageService.showSimpleMessage("", getResources().getString(
					R.string.startDateInCreateTaskShouldInformation), null, false, null).show();
		}
	}

	/**
	 * Parses the end date widget's text as a date only, or returns null when the text is empty.
	 */
	private Calendar getEndDate() {
		if (!TextUtils.isEmpty(endDate.getAnswer())) {
			Calendar endDate = Calendar.getInstance();
			endDate.setTime(this.sectionFieldValuesConverter.convertFormatedTextToDate(
					this.endDate.getAnswer(), true, false));
			return endDate;
		}

		return null;
	}

	/**
	 * Parses the end time widget's text as a time only, or returns null when the text is empty.
	 */
	private Calendar getEndTime() {
		if (!TextUtils.isEmpty(endTime.getAnswer())) {
			Calendar endTime = Calendar.getInstance();
			endTime.setTime(this.sectionFieldValuesConverter.convertFormatedTextToDate(
					this.endTime.getAnswer(), false, true));
			return endTime;
		}

		return null;
	}

	/**
	 * Builds a new calendar with the year, month and day from dateCal and the hour, minute, second
	 * and millisecond from timeCal, and returns null if either is null. For example, a dateCal on
	 * day 5 and a timeCal at 14:30:00.000 give day 5 at 14:30:00.000 in the default time zone.
	 */
	private Calendar getResultCalendar(Calendar dateCal, Calendar timeCal) {
		if (dateCal != null && timeCal != null) {
			Calendar result = Calendar.getInstance();
			result.set(Calendar.YEAR, dateCal.get(Calendar.YEAR));
			result.set(Calendar.MONTH, dateCal.get(Calendar.MONTH));
			result.set(Calendar.DAY_OF_MONTH, dateCal.get(Calendar.DAY_OF_MONTH));

			result.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
			result.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
			result.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));
			result.set(Calendar.MILLISECOND, timeCal.get(Calendar.MILLISECOND));
			return result;
		}

		return null;
	}

	/**
	 * Returns true for the base-class hook on this screen.
	 */
	@Override
	public boolean mustFinishWhenStartAnotherActivity() {
		return true;
	}
}
