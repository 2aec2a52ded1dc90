/*
 * Runs a section's field expressions for one item of an items list on a detached copy of the task
 * execution state, then reads back the answers for up to three chosen fields.
 * cloneTaskExecutionManager builds that copy by cloning the current selections, the nested field
 * historicals and the activity fields. It then creates components for the current section's fields
 * and gives the copy a fresh ExpressionsController. getFieldAnswerAfterToRunExpressions resets
 * those components, points the manager at the item, marks which fields may run expressions, runs
 * the pre-field expressions and reads the answers back. Its manager argument must therefore
 * already hold components, activity fields and a current section.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.component.ComponentsFactory;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.AnswersFromValueExpressionsToSectionFieldsOnItemsList;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.FieldsPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExecutionExpressionsFromItemsListService {

	/**
	 * Shared by the two services, the new ExpressionsController and every component built in
	 * setSectionComponents.
	 */
	private Context context;
	private FieldService fieldService;
	private ItemService itemService;


	public ExecutionExpressionsFromItemsListService(Context context) {
		this.context = context;
		this.fieldService = new FieldService(this.context);
		this.itemService = new ItemService(this.context);
	}

	/**
	 * Order matters: setSectionComponents reads the copy's activity fields and current section, so
	 * both copy steps must run before it. The components are made from the cloned fields and bound
	 * to the clone rather than to the original manager.
	 */
	public TaskExecutionManager cloneTaskExecutionManager(TaskExecutionManager taskExecutionManager) {
		TaskExecutionManager clonedTaskExecutionManager = new TaskExecutionManager();

		copyCurrentSelections(taskExecutionManager, clonedTaskExecutionManager);
		copyFieldHistoricals(taskExecutionManager, clonedTaskExecutionManager);
		copyActivityFields(taskExecutionManager, clonedTaskExecutionManager);
		setSectionComponents(clonedTaskExecutionManager);

		// A new controller, so the editable field ids set later in
		// getFieldAnswerAfterToRunExpressions are held by this copy's controller.
		clonedTaskExecutionManager.setExpressionsController(new ExpressionsController(context));

		return clonedTaskExecutionManager;
	}

	public void copyCurrentSelections(TaskExecutionManager originalTaskExecutionManager, TaskExecutionManager clonedTaskExecutionManager) {
		// A null selection is copied as null. One try covers all eight clones, so if one throws,
		// that selection and every one after it stay unset on the copy, and no error reaches the
		// caller.
		try {
			clonedTaskExecutionManager.setCurrentAgent(originalTaskExecutionManager.getCurrentAgent() == null ? null : originalTaskExecutionManager.getCurrentAgent().clone());
			clonedTaskExecutionManager.setCurrentTask(originalTaskExecutionManager.getCurrentTask() == null ? null : originalTaskExecutionManager.getCurrentTask().clone());
			clonedTaskExecutionManager.setCurrentActivityType(originalTaskExecutionManager.getCurrentActivityType() == null ? null : originalTaskExecutionManager.getCurrentActivityType().clone());
			clonedTaskExecutionManager.setCurrentActivityTask(originalTaskExecutionManager.getCurrentActivityTask() == null ? null : originalTaskExecutionManager.getCurrentActivityTask().clone());
			clonedTaskExecutionManager.setCurrentSection(originalTaskExecutionManager.getCurrentSection() == null ? null : originalTaskExecutionManager.getCurrentSection().clone());
			clonedTaskExecutionManager.setCurrentActivityHistorical(originalTaskExecutionManager.getCurrentActivityHistorical() == null ? null : originalTaskExecutionManager.getCurrentActivityHistorical().clone());
			clonedTaskExecutionManager.setCurrentMasterGroup(originalTaskExecutionManager.getCurrentMasterGroup() == null ? null : originalTaskExecutionManager.getCurrentMasterGroup().clone());
			clonedTaskExecutionManager.setCurrentItemGroup(originalTaskExecutionManager.getCurrentItemGroup() == null ? null : originalTaskExecutionManager.getCurrentItemGroup().clone());
		}catch (Exception err) {

		}
	}

	/**
	 * Synchronized on this service instance, so two items cannot run expressions through the same
	 * service at once. The steps must run in this order: reset, set item, collect editable ids,
	 * run expressions, read answers. The answers describe only this item.
	 */
	public synchronized AnswersFromValueExpressionsToSectionFieldsOnItemsList getFieldAnswerAfterToRunExpressions(long currentItemId, Field readOnlyFieldToGetTheAnswer, Field editTextFieldToGetTheAnswer, Field logicFieldToGetTheAnswer, TaskExecutionManager taskExecutionManager) {
		AnswersFromValueExpressionsToSectionFieldsOnItemsList answersData;

		// Clears status left on these components by an earlier item before this item's expressions
		// run.
		resetComponentsStatus(taskExecutionManager);

		// The item is loaded by id and stored on the manager, where the expressions read it.
		taskExecutionManager.setCurrentItemForExpression(itemService.retrieveById(currentItemId));
		// Keeps only the activity fields of the current section, then groups them into pages so
		// ids come out in page order.
		List<Field> fieldList = this.fieldService.filterFieldsOfSection(taskExecutionManager.getCurrentActivityFields(), taskExecutionManager.getCurrentSection());
		List<FieldsPage> fieldsPagesList = this.fieldService.separateFieldsIntoPages(fieldList);
		// Only fields flagged to run expressions from a section field on an items list become
		// editable for the controller.
		long[] executableExpressionsFieldsIdsList = getFieldIdsFromPages(fieldsPagesList);
		taskExecutionManager.getExpressionsController().setCurrentEditableFieldsIds(executableExpressionsFieldsIdsList, taskExecutionManager);
		taskExecutionManager.getExpressionsController().executePreFieldExpressions(taskExecutionManager);
		answersData = getComponentAnswers(readOnlyFieldToGetTheAnswer, editTextFieldToGetTheAnswer, logicFieldToGetTheAnswer, taskExecutionManager);

		return answersData;
	}

	/**
	 * Does nothing when the manager has no component list.
	 */
	private void resetComponentsStatus(TaskExecutionManager taskExecutionManager) {
		if (taskExecutionManager.getCurrentComponents() != null) {
			for (TTComponent component : taskExecutionManager.getCurrentComponents()) {
				component.resetComponentStatus();
			}
		}
	}

	/**
	 * Matches each component to at most one of the three requested fields through the else-if
	 * chain. Example: if the read-only and edit-text arguments have the same id, only the
	 * read-only answers are filled. A null argument or an id with no component leaves its three
	 * answer values as a new result object holds them.
	 */
	private AnswersFromValueExpressionsToSectionFieldsOnItemsList getComponentAnswers(Field readOnlyFieldToGetTheAnswer, Field editTextFieldToGetTheAnswer, Field logicFieldToGetTheAnswer, TaskExecutionManager taskExecutionManager) {
		AnswersFromValueExpressionsToSectionFieldsOnItemsList answersData = new AnswersFromValueExpressionsToSectionFieldsOnItemsList();

		// Unlike resetComponentsStatus, there is no null check here, so the manager must have
		// components set.
		for (TTComponent component : taskExecutionManager.getCurrentComponents()) {
			if (readOnlyFieldToGetTheAnswer != null && component.getField().getId() == readOnlyFieldToGetTheAnswer.getId()) {
				answersData.setReadOnlyComponentLastValueSettedByValueExpressions(component.getLastValueSettedByValueExpressions());
				answersData.setReadOnlyComponentAnswerFromValueExpression(component.getAnswer());
				answersData.setReadOnlyComponentHiddenAfterValidationExpression(component.isHiddenByExpressions());
			} else if (editTextFieldToGetTheAnswer != null && component.getField().getId() == editTextFieldToGetTheAnswer.getId()) {
				answersData.setEditTextComponentLastValueSettedByValueExpressions(component.getLastValueSettedByValueExpressions());
				answersData.setEditTextComponentAnswerFromValueExpression(component.getAnswer());
				answersData.setEditTextComponentHiddenAfterValidationExpression(component.isHiddenByExpressions());
			} else if (logicFieldToGetTheAnswer != null && component.getField().getId() == logicFieldToGetTheAnswer.getId()) {
				answersData.setLogicComponentLastValueSettedByValueExpressions(component.getLastValueSettedByValueExpressions());
				answersData.setLogicComponentAnswerFromValueExpression(component.getAnswer());
				answersData.setLogicComponentHiddenAfterValidationExpression(component.isHiddenByExpressions());
			}
		}

		return answersData;
	}

	/**
	 * Flattens all pages and keeps the ids of flagged fields in page order. Example: pages {A
	 * flagged, B not} and {C flagged} give [A.id, C.id], and no flagged fields give an empty
	 * array.
	 */
	private long[] getFieldIdsFromPages(List<FieldsPage> fieldsPagesList) {
		List<Long> fieldsIdsList = new ArrayList<>();
		for (FieldsPage fieldsPage : fieldsPagesList) {
			for (Field field : fieldsPage.getFields()) {
				if (field.isExecuteExpressionsFromSectionFieldOnItemsList()) {
					fieldsIdsList.add(field.getId());
				}
			}
		}
		// Copied into a primitive array because setCurrentEditableFieldsIds takes long[].
		long[] fieldsIds = new long[fieldsIdsList.size()];
		int index = 0;
		for (long fieldId : fieldsIdsList) {
			fieldsIds[index++] = fieldId;
		}
		return fieldsIds;
	}

	/**
	 * Rebuilds the three-level map of activity historical id, then string key, then field id, with
	 * a fresh map at each level and a cloned FieldHistorical at each leaf. A null or empty
	 * original leaves the copy's historicals unset.
	 */
	public void copyFieldHistoricals(TaskExecutionManager originalTaskExecutionManager, TaskExecutionManager clonedTaskExecutionManager) {
		HashMap<Long, Map<String, Map<Long, FieldHistorical>>> originalFieldHistoricals = originalTaskExecutionManager.getCurrentFieldHistoricals();
		if (originalFieldHistoricals != null && !originalFieldHistoricals.isEmpty()) {
			HashMap<Long, Map<String, Map<Long, FieldHistorical>>> clonedFieldHistoricals = new HashMap<>();
			Long originalActivityHistoricalId;
			Iterator<Long> originalActivityHistoricalIds = originalFieldHistoricals.keySet().iterator();
			// A do-while that calls next() first is fine here because the outer map was checked to
			// be non-empty.
			do {
				originalActivityHistoricalId = originalActivityHistoricalIds.next();
				if (originalFieldHistoricals.containsKey(originalActivityHistoricalId)) {
					Map<String, Map<Long, FieldHistorical>> originalMapFieldHistorical = originalFieldHistoricals.get(originalActivityHistoricalId);
					if (originalMapFieldHistorical != null && !originalMapFieldHistorical.isEmpty()) {
						Iterator<String> originalMapFieldHistoricalKeys = originalMapFieldHistorical.keySet().iterator();
						Map<String, Map<Long, FieldHistorical>> clonedMapFieldHistorical = new HashMap<>();
						do {
							// A fresh leaf map for each key, so no two keys of the copy share a
							// map.
							Map<Long, FieldHistorical> clonedFieldHistorical = new HashMap<>();
							String originalMapFieldHistoricalKey = originalMapFieldHistoricalKeys.next();
							if (originalMapFieldHistorical.containsKey(originalMapFieldHistoricalKey)) {
								Map<Long, FieldHistorical> originalFieldHistorical = originalMapFieldHistorical.get(originalMapFieldHistoricalKey);
								if (originalFieldHistorical != null && !originalFieldHistorical.isEmpty()) {
									for (Long fieldId : originalFieldHistorical.keySet()) {
										if (originalFieldHistorical.containsKey(fieldId)) {
											try {
												// A leaf whose clone throws is left out of the copy
												// while its siblings are still copied.
												clonedFieldHistorical.put(fieldId, originalFieldHistorical.get(fieldId).clone());
											} catch (Exception err) {

											}
										}
									}
									// Only inner maps that were non-null and non-empty are added.
									// Null or empty ones are dropped from the copy.
									clonedMapFieldHistorical.put(originalMapFieldHistoricalKey, clonedFieldHistorical);
								}
							}
							// The activity entry is stored only on its last key. Example: if every
							// inner map was empty, the copy still gets that activity id mapped to
							// an empty map.
							if (!originalMapFieldHistoricalKeys.hasNext()) {
								clonedFieldHistoricals.put(originalActivityHistoricalId, clonedMapFieldHistorical);
								break;
							}
						} while (true);
					}
				}
			} while (originalActivityHistoricalIds.hasNext());
			clonedTaskExecutionManager.setCurrentFieldHistoricals(clonedFieldHistoricals);
		}
	}

	/**
	 * Produces a new list of cloned fields so the copy's components do not work on the original
	 * Field objects. A field whose clone throws is skipped, and a null or empty original leaves
	 * the copy's list unset.
	 */
	public void copyActivityFields(TaskExecutionManager originalTaskExecutionManager, TaskExecutionManager clonedTaskExecutionManager) {
		List<Field> originalFields = originalTaskExecutionManager.getCurrentActivityFields();
		if (originalFields != null && !originalFields.isEmpty()) {
			List<Field> clonedFields = new ArrayList<>(originalFields.size());
			for (Field field : originalFields) {
				try {
					clonedFields.add(field.clone());
				} catch (Exception err) {

				}
			}
			clonedTaskExecutionManager.setCurrentActivityFields(clonedFields);
		}
	}

	/**
	 * Builds one component per activity field whose section id equals the current section's id.
	 * Both the activity field list and the current section must be non-null, or this throws.
	 */
	private void setSectionComponents(TaskExecutionManager taskExecutionManager) {
		List<TTComponent> sectionComponents;

		List<Field> activityFieldsList = taskExecutionManager.getCurrentActivityFields();
		sectionComponents = new ArrayList<>(activityFieldsList.size());
		for (Field field : activityFieldsList) {
			if (field.getSectionId() == taskExecutionManager.getCurrentSection().getId()) {
				sectionComponents.add(ComponentsFactory.getInstance().makeComponent(field, context, taskExecutionManager));
			}
		}
		taskExecutionManager.setCurrentComponents(sectionComponents);
	}
}
