/*
 * Resolves task attributes into ExpressionValue results for expression evaluation, usually pairing
 * each value with a localized label. Every lookup first picks a source task: the static task set
 * through setCurrentTaskFromTaskListAdapter when it is non-null, otherwise the task execution
 * manager's current task. The field is static, so one value is shared by all instances, and a task
 * left there overrides the executing task until it is set back to null. Names outside the fixed
 * set fall through to the custom field value service.
 */
package com.cyvavik.umovandroid.expressions;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.TaskService;

public class TaskAttributeRetriever extends DefaultEntitiesAttributeRetriever {

	// When set, values are taken from this task (task list display) instead of the one in execution
	private static Task mCurrentTaskFromTaskListAdapter;

	public TaskAttributeRetriever(Context context, TaskExecutionManager taskExecutionManager) {
		super(context, taskExecutionManager);
	}

	/**
	 * Uses the same source-task choice as getCurrentTaskFieldValue, so in list mode this returns
	 * the listed task's description rather than the executing one's.
	 */
	public String getCurrentTaskDescription() {
		if (getValuesForExhibitionOnTaskList()) {
			return mCurrentTaskFromTaskListAdapter.getDescription();
		} else {
			return getTaskExecutionManager().getCurrentTask().getDescription();
		}
	}

	/**
	 * Passing null switches every instance back to reading from the executing task.
	 */
	public static void setCurrentTaskFromTaskListAdapter(Task task) {
		mCurrentTaskFromTaskListAdapter = task;
	}

	/**
	 * Field names are matched exactly and case-sensitively; fieldName must be non-null because
	 * equals is called on it.
	 */
	public ExpressionValue getCurrentTaskFieldValue(String fieldName) {
		Task task;

		if (getValuesForExhibitionOnTaskList()) {
			task = mCurrentTaskFromTaskListAdapter;
		} else {
			task = getTaskExecutionManager().getCurrentTask();
		}

		// Names "1" to "10" select the ten fixed custom fields, each labeled by the language key
		// "task.customField" plus the name, so "3" uses "task.customField3".
		if (fieldName.equals("1")) {
			return new ExpressionValue(getStaticCustomFieldDescription(fieldName), task.getCustomField1());
		} else if (fieldName.equals("2")) {
			return new ExpressionValue(getStaticCustomFieldDescription(fieldName), task.getCustomField2());
		} else if (fieldName.equals("3")) {
			return new ExpressionValue(getStaticCustomFieldDescription(fieldName), task.getCustomField3());
		} else if (fieldName.equals("4")) {
			return new ExpressionValue(getStaticCustomFieldDescription(fieldName), task.getCustomField4());
		} else if (fieldName.equals("5")) {
			return new ExpressionValue(getStaticCustomFieldDescription(fieldName), task.getCustomField5());
		} else if (fieldName.equals("6")) {
			return new ExpressionValue(getStaticCustomFieldDescription(fieldName), task.getCustomField6());
		} else if (fieldName.equals("7")) {
			return new ExpressionValue(getStaticCustomFieldDescription(fieldName), task.getCustomField7());
		} else if (fieldName.equals("8")) {
			return new ExpressionValue(getStaticCustomFieldDescription(fieldName), task.getCustomField8());
		} else if (fieldName.equals("9")) {
			return new ExpressionValue(getStaticCustomFieldDescription(fieldName), task.getCustomField9());
		} else if (fieldName.equals("10")) {
			return new ExpressionValue(getStaticCustomFieldDescription(fieldName), task.getCustomField10());
		} else if (fieldName.equals("startDate")) {
			String description = LanguageService.getValue(getContext(), "local.startDate");
			return new ExpressionValue(description, new DateFormatter().convertStringInternalFormatToStringDateDBFormat(task.getDateAndTime()));
		} else if (fieldName.equals("startHour")) {
			String description = LanguageService.getValue(getContext(), "local.startHour");
			return new ExpressionValue(description, new DateFormatter().convertStringInternalFormatToStringTimeDBFormat(task.getDateAndTime()));
		} else if (fieldName.equals("locationDescription")) {
			// Unlike the custom fields and start date or hour, these values are built without a
			// label.
			return new ExpressionValue(task.getLocationDescription());
		} else if (fieldName.equals("locationAddress")) {
			return new ExpressionValue(task.getLocationAddress());
		} else if (fieldName.equals("observation")) {
			return new ExpressionValue(task.getObservation());
		} else if (fieldName.equals("startDateTime")) {
			return new ExpressionValue(new TaskService(getContext()).getFormattedExpectedStartDateAndEndDate(task));
		} else if (fieldName.equals("id")) {
			return new ExpressionValue(String.valueOf(task.getId()));
		} else if (fieldName.equals("icon")) {
			// TextUtils.isEmpty treats null as empty, so a missing or blank icon URL gives an
			// empty string value instead of a SimpleModel.
			if (TextUtils.isEmpty(task.getUrlIconDownload())) {
				return new ExpressionValue("");
			} else {
				return new ExpressionValue(new SimpleModel(task.getUrlIconDownload()));
			}
		} else if (fieldName.equals("alternativeId")) {
			return new ExpressionValue(task.getAlternativeId());
		} else if (fieldName.equals("locationCorporateName")) {
			return new ExpressionValue(task.getLocationCorporateName());
		} else {
			// Any other name is delegated to the custom field value service with the task's id and
			// this retriever's execution manager.
			return getCustomFieldValueService().retrieveExpressionValue(task.getId(), fieldName, null, getTaskExecutionManager(), false, false);
		}
	}

	private String getStaticCustomFieldDescription(String fieldName) {
		return LanguageService.getValue(getContext(), "task.customField" + fieldName);
	}

	/**
	 * List mode is on exactly while the static task is non-null.
	 */
	private static boolean getValuesForExhibitionOnTaskList() {
		return mCurrentTaskFromTaskListAdapter != null;
	}

	@Override
	public CustomFieldEntityType getCustomFieldEntityType() {
		return CustomFieldEntityType.TASK;
	}

}
