/*
 * After an activity's answers are collected, copies one chosen answer into a custom field of the
 * task or of the current item, for four agent environments, each tied to one activity alternative
 * ID. updateEntitiesByCollectedData finds the target section and field and wraps the field in an
 * EntityUpdaterByFieldHistorical bound to the entity. It then loads the field histories saved for
 * the activity historical and hands each history whose field ID matches to that updater, which
 * writes the value and persists the entity. All entity services are built once in the constructor
 * from the activity.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.EntityUpdaterByFieldHistorical;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;

import java.util.ArrayList;
import java.util.List;

public class RealimentationService {

	private Activity activity;
	private AgentService agentService;
	private TaskService taskService;
	private FieldService fieldService;
	private SectionService sectionService;
	private FieldHistoricalService fieldHistoricalService;
	private ItemService itemService;

	public RealimentationService(Activity activity) {
		this.activity = activity;
		this.agentService = new AgentService(this.getActivity());
		this.taskService = new TaskService(this.getActivity());
		this.fieldService = new FieldService(this.getActivity());
		this.sectionService = new SectionService(this.getActivity());
		this.fieldHistoricalService = new FieldHistoricalService(this.getActivity());
		this.itemService = new ItemService(this.getActivity());
	}

	private Activity getActivity() {
		return activity;
	}

	public void updateEntitiesByCollectedData(Task task, ActivityTask activityTask,
			ActivityHistorical activityHistorical, Item item, boolean isSynchronousAgent,
			TaskExecutionManager taskExecutionManager) {
		boolean isStemacEnviroment = this.agentService.isStemacEnvironment();
		boolean isSgeEnviroment = this.agentService.isSgeEnvironment();
		boolean isColepavEnviroment = this.agentService.isColepavEnvironment();
		boolean isPavmixEnviroment = this.agentService.isPavmixEnvironment();
		// Any other environment returns here, before sections or fields are loaded.
		if (!isStemacEnviroment && !isSgeEnviroment && !isColepavEnviroment && !isPavmixEnviroment) {
			return;
		}

		List<Section> sections = this.sectionService.retrieveSectionsFromActivity(activityTask).getQueryResult();
		List<Field> fields = fieldService.loadCurrentActivityFields(activityTask).getQueryResult();
		List<Field> fieldsSearchedByName = new ArrayList<Field>();
		List<EntityUpdaterByFieldHistorical> entityUpdaterByFieldHistorical = new ArrayList<EntityUpdaterByFieldHistorical>();

		// Only the first branch whose environment and activity alternative ID both match runs; an
		// unmatched activity leaves the updater list empty and returns below.
		if (isStemacEnviroment && activityTask.getAlternativeId().equalsIgnoreCase("Atendimento")) {
			// If the section is missing, the lookup below gets null and finds no field, so the
			// list stays empty and the method returns before loading histories.
			Section actualSection = this.getSectionByAlternativeId(sections, "ATENDIMENTO");
			Field fieldComentTec = this.getFieldBySectionAndAlternativeId(fields, actualSection, "COMENT_TEC", false);

			if (fieldComentTec != null) {
				fieldsSearchedByName.add(fieldComentTec);
			}

			entityUpdaterByFieldHistorical = this.getTaskStaticCustomFieldUpdater(fieldsSearchedByName, task);
		} else if (isSgeEnviroment && activityTask.getAlternativeId().equalsIgnoreCase("V_INFO_CLI")) {
			Section actualSection = this.getSectionByAlternativeId(sections, "INFO_CLIENTE");
			Field fieldProdutoPrincipal = this.getFieldBySectionAndAlternativeId(fields, actualSection,
					"OPERACAO_STR_PPR", false);

			if (fieldProdutoPrincipal != null) {
				fieldsSearchedByName.add(fieldProdutoPrincipal);
			}
			entityUpdaterByFieldHistorical = this.getTaskStaticCustomFieldUpdater(fieldsSearchedByName, task);
		} else if (isColepavEnviroment && this.isActivityTaskAlternativeIdEquals("REFEICAO", activityTask)) {
			// Here the field is chosen by a case-insensitive description prefix across all
			// sections, so any field whose description starts with "Refeição" qualifies and the
			// first one in the list wins.
			Field fieldTotalParcial = this.getFieldBySectionAndAlternativeId(fields, null, "Refeição", true);

			if (fieldTotalParcial != null) {
				fieldsSearchedByName.add(fieldTotalParcial);
			}
			entityUpdaterByFieldHistorical.addAll(this.getTaskStaticCustomFieldUpdater1(fieldsSearchedByName, task));
		} else if (isPavmixEnviroment && this.isActivityTaskAlternativeIdEquals("ABASTECIMENTO", activityTask)) {
			Section actualSection = this.getSectionByAlternativeId(sections, "ABASTECIMENTO");			
			// Unlike the other branches, this one matches the whole description, ignoring case,
			// within the section.
			Field fieldTotalParcial = this.getFieldBySectionAndDescription(fields, actualSection, "Placa Silo 01");

			if (fieldTotalParcial != null) {
				fieldsSearchedByName.add(fieldTotalParcial);
			}
			entityUpdaterByFieldHistorical.addAll(this.getItemStaticCustomFieldTwoUpdater(fieldsSearchedByName, taskExecutionManager));
		}

		if (entityUpdaterByFieldHistorical.isEmpty()) {
			return;
		}

		List<FieldHistorical> fieldHistoricals = this.fieldHistoricalService.retrieveByActivityHistorical(
				activityHistorical.getId()).getQueryResult();
		// Every history whose field ID matches is applied in turn; each call overwrites the same
		// custom field and persists, so with several matches the last history's value stays.
		for (EntityUpdaterByFieldHistorical updaterByFieldHistorical : entityUpdaterByFieldHistorical) {
			for (FieldHistorical fieldHistorical : fieldHistoricals) {
				if (updaterByFieldHistorical.getField().getId() == fieldHistorical.getFieldId()) {
					updaterByFieldHistorical.update(fieldHistorical);
				}
			}
		}
	}

	private boolean isActivityTaskAlternativeIdEquals(String alternativeId, ActivityTask activityTask) {
		// The literal is the receiver, so a null alternative ID on the task gives false rather
		// than a call on null.
		return alternativeId.equalsIgnoreCase(activityTask.getAlternativeId());
	}

	private Section getSectionByAlternativeId(List<Section> sections, String sectionAlternativeId) {
		for (Section section : sections) {
			if (section.getAlternativeId().equalsIgnoreCase(sectionAlternativeId)) {
				return section;
			}
		}
		return null;
	}

	/**
	 * Returns the first field of that section whose full description matches, ignoring case; a
	 * null list or section yields null.
	 */
	private Field getFieldBySectionAndDescription(List<Field> fields, Section section, String fieldDescription) {
		if ( fields == null || section == null ){
			return null;
		}
		
		for (Field field : fields) {
			if (field.getSectionId() == section.getId()
					&& field.getDescription().equalsIgnoreCase(fieldDescription)) {
				return field;
			}
		}
		return null;
	}
	
	/**
	 * With isDescription true, the section is ignored and the first field whose description starts
	 * with the given text, ignoring case, is returned. Otherwise the field must belong to a
	 * non-null section and carry that alternative ID, ignoring case. A null list or no match gives
	 * null.
	 */
	private Field getFieldBySectionAndAlternativeId(List<Field> fields, Section section, String fieldAlternativeId,
			boolean isDescription) {
		if (fields != null) {
			for (Field field : fields) {
				if (isDescription) {
					if (field.getDescription().toLowerCase().startsWith(fieldAlternativeId.toLowerCase())) {
						return field;
					}
				} else if (section != null && field.getSectionId() == section.getId()
						&& field.getAlternativeId().equalsIgnoreCase(fieldAlternativeId)) {
					return field;
				}
			}
		}
		return null;
	}

	private List<EntityUpdaterByFieldHistorical> getItemStaticCustomFieldTwoUpdater(List<Field> fields,
			TaskExecutionManager taskExecutionManager) {
		List<EntityUpdaterByFieldHistorical> entityUpdaterByFieldHistorical = new ArrayList<EntityUpdaterByFieldHistorical>();
		// The current item is read once, when the updaters are built, so every update writes to
		// that same item object.
		final Item item = taskExecutionManager.getCurrentItem();

		for (Field field : fields) {
			entityUpdaterByFieldHistorical.add(new EntityUpdaterByFieldHistorical(field) {
				public void update(FieldHistorical fieldHistorical) {
					item.setCustomField2(fieldHistorical.getValue());
					itemService.update(item);
				}
			});
		}

		return entityUpdaterByFieldHistorical;
	}

	private List<EntityUpdaterByFieldHistorical> getTaskStaticCustomFieldUpdater(List<Field> fields, final Task task) {
		List<EntityUpdaterByFieldHistorical> entityUpdaterByFieldHistorical = new ArrayList<EntityUpdaterByFieldHistorical>();

		for (Field field : fields) {
			entityUpdaterByFieldHistorical.add(new EntityUpdaterByFieldHistorical(field) {
				@Override
				public void update(FieldHistorical fieldHistorical) {
					// Coloca o conteudo do campo no customField10 da tarefa
					task.setCustomField10(fieldHistorical.getValue());
					taskService.update(task);
				}
			});
		}

		return entityUpdaterByFieldHistorical;
	}

	private List<EntityUpdaterByFieldHistorical> getTaskStaticCustomFieldUpdater1(List<Field> fields,
			final Task task) {
		List<EntityUpdaterByFieldHistorical> entityUpdaterByFieldHistorical = new ArrayList<EntityUpdaterByFieldHistorical>();

		for (Field field : fields) {
			entityUpdaterByFieldHistorical.add(new EntityUpdaterByFieldHistorical(field) {
				@Override
				public void update(FieldHistorical fieldHistorical) {
					// Same pattern as the customField10 updater, but writes the value into
					// customField1 and saves the task.
					task.setCustomField1(fieldHistorical.getValue());
					taskService.update(task);
				}
			});
		}

		return entityUpdaterByFieldHistorical;
	}

}
