package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.component.ComponentsFactory;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.dao.FieldDAO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldsPage;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.type.FieldStructuralFunctionsType;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service for Field rows, plus helpers that group fields into pages and build their UI components.
 */
public class FieldService extends CrudService<Field> {

	private FieldDAO fieldDAO;

	public FieldService(Context context) {
		super(new FieldDAO(context));
		// The cast holds because the constructor always passes a FieldDAO to the superclass.
		fieldDAO = (FieldDAO) getDAO();
	}

	/**
	 * Returns all fields configured for a given section.
	 * 
	 * @param section
	 *            The section containing the requested fields
	 * @return A @DataResult containing the fields
	 */
	public DataResult<Field> retrieveBySection(Section section) {
		// The section must be non-null; only its id is used.
		return fieldDAO.retrieveFieldsFromSection(section.getId());
	}

	/**
	 * Retrieves a Field that has the StructuralFunction of "Informar Data
	 * Inicial do Checkin". <br/>
	 * If the field is not found null is returned
	 * 
	 * @param sections
	 *            List of sections
	 * @return Field
	 */
	public Field retrieveCheckinStartDateStructuralFunctionField(
			List<Section> sections) {

		List<Field> fields = fieldDAO.retrieveCheckinStartDateStructuralFunctionField(sections).getQueryResult();
		if (fields.isEmpty()) {
			return null;
		}
		
		return fields.get(0);
	}

	/**
	 * Retrieves a Field that has the StructuralFunction of "Informar Hora
	 * Inicial do Checkin". <br/>
	 * If the field is not found null is returned
	 * 
	 * @param sections
	 *            List of sections
	 * @return Field
	 */
	public Field retrieveCheckinStartTimeStructuralFunctionField(List<Section> sections) {
		
		List<Field> fields = fieldDAO.retrieveCheckinStartTimeStructuralFunctionField(sections).getQueryResult();
		if (fields.isEmpty()) {
			return null;
		}
		
		return fields.get(0);
	}

    public Field retrieveSendSmsToFieldStructuralFunctionField(List<Section> sections) {
        return retrieveFieldWithStructuralFunction(sections, FieldStructuralFunctionsType.SEND_SMS_TO_FIELD_STRUCTURAL_FUNCTION);
    }

    public Field retrieveSendSmsBodyFieldStructuralFunctionField(List<Section> sections) {
        return retrieveFieldWithStructuralFunction(sections, FieldStructuralFunctionsType.SEND_SMS_BODY_FIELD_STRUCTURAL_FUNCTION);
    }

    public Field retrievePrintDPLLabelFieldStructuralFunctionField(List<Section> sections) {
        return retrieveFieldWithStructuralFunction(sections, FieldStructuralFunctionsType.PRINT_LABEL_STRUCTURAL_FUNCTION);
    }

    public Field retrieveFieldWithStructuralFunction(List<Section> sections, FieldStructuralFunctionsType fieldStructuralFunction)
    {
        List<Field> fields = fieldDAO.retrieveFieldWithStructuralFunction(sections, fieldStructuralFunction).getQueryResult();
        // Returns the first match or null. When more than one field carries the function, the
        // DAO's order decides which one wins.
        if(fields.isEmpty()) return null;
        else return fields.get(0);
    }

	/**
	 * Retrieves a Field that has the StructuralFunction of "Imprimir etiqueta DPL"
	 * and has an alternative id equal to the provided alternativeId
	 * <br/>
	 * If the field is not found null is returned
	 *
	 * @param sections
	 *            List of sections
	 * @return Field
	 */
	public Field retrieveFieldByAlternativeIdWhenPrintDPLStructuralFunction(List<Section> sections, String alternativeId) {
		List<Field> fields = fieldDAO.retrieveFieldByAlternativeIdWhenPrintDPLStructuralFunction(sections, alternativeId).getQueryResult();
		if(fields.isEmpty()) {
			return null;
		}

		return fields.get(0);
	}
	
	/**
	 * Returns the list of fields that should be shown in the check item list
	 * screen
	 * 
	 * @param section
	 *            The section containing the fields
	 * @return Fields to be shown
	 */
	public DataResult<Field> retrieveShowAtCheckDataFromSection(Section section) {
		return fieldDAO.retrieveShowAtCheckDataFromSection(section.getId());
	}

	/**
	 * Returns the list of fields that should be shown in the item list screen
	 * 
	 * @param section
	 *            Section containing the fields
	 * @return Fields to be shown
	 */
	public DataResult<Field> retrieveFieldsEnabledToShowAtItemsListFromSection(Section section) {
		return fieldDAO.retrieveFieldsEnabledToShowAtItemsListFromSection(section.getId());
	}

	/**
	 * Retrieves all Fields from the sections of the given activity task.
	 * 
	 * @return The fields
	 */
	public DataResult<Field> loadCurrentActivityFields(ActivityTask activityTask) {

		// Starts from an empty successful result and merges each section's fields into it. With no
		// sections, this initial result is returned unchanged. Fields come grouped by section, in
		// the order the sections are returned.
		DataResult<Field> currentFields = new DataResult<Field>(true, "", null);
		SectionService sectionService = new SectionService(getContext());
		
		for (Section section : sectionService.retrieveSectionsFromActivity(activityTask).getQueryResult()) {
			DataResult<Field> sectionFieldsDataResult = fieldDAO.retrieveFieldsFromSection(section.getId());
			currentFields = new DataResult<Field>(currentFields, sectionFieldsDataResult);
		}

		return currentFields;
	}

	/**
	 * Returns a list of fields only of the informed section
	 * 
	 * @param fields
	 * @param section
	 * @return
	 */
	public List<Field> filterFieldsOfSection(List<Field> fields, Section section) {

		// Builds a new list and leaves the input untouched. Input order is kept, and an empty
		// input gives an empty list.
		List<Field> filteredFields = new ArrayList<Field>();

		for (Field field : fields) {
			if(field.getSectionId() == section.getId()) {
				filteredFields.add(field);
			}
		}

		return filteredFields;
	}




	public DataResult<Field> retrieveByAlternativeIdAndSection(String string,
			long sectionId) {
		return fieldDAO.retrieveByAlternativeIdAndSection(string, sectionId);
	}

	public void transformFieldsWithLinearDistanceFunctionInVisibleTTLinearDistanceFieldType() {
		fieldDAO.transformFieldsWithLinearDistanceFunctionInVisibleTTLinearDistanceFieldType();
	}

	/**
	 * This method separates the fields according to the informed page
	 * @param sectionFields List of fields on the section
	 * @return List with fields organized in pages
	 */
	public List<FieldsPage> separateFieldsIntoPages(List<Field> sectionFields) {

		// A HashMap keeps no order, so the pages are sorted after grouping. Example: fields on
		// pages 2, 1, 2 give page 1 with the second field, then page 2 with the first and third.
		// Within a page, fields keep their input order. Pages are created only for page numbers
		// that some field uses.
		Map<Integer, FieldsPage> fieldPagesAuxMap = new HashMap<>();

		for (Field field : sectionFields) {

			int page = field.getPage();
			// first, ensure the field page contains on the map
			if(!fieldPagesAuxMap.containsKey(page)) {
				FieldsPage fieldsPage = new FieldsPage();
				fieldsPage.setPage(page);
				fieldsPage.setFields(new ArrayList<Field>());
				fieldPagesAuxMap.put(page, fieldsPage);
			}

			// add the field to its page
			fieldPagesAuxMap.get(page).getFields().add(field);
		}

		// parse to list
		List<FieldsPage> generatedFieldsPages = new ArrayList<>(fieldPagesAuxMap.values());

		// sort the pages
		Collections.sort(generatedFieldsPages);

		return generatedFieldsPages;
	}

	/**
	 * Retrieves a Field that has the requested StructuralFunction
	 *
	 * @param sections
	 *            List of sections to be searched
	 * @return Field
	 */
	public Field retrieveStructuralFunctionField(List<Section> sections, FieldStructuralFunctionsType structuralFunctionType) {
		// Same lookup as retrieveFieldWithStructuralFunction: the first match, or null.
		return retrieveFieldWithStructuralFunction(sections, structuralFunctionType);
	}

	/**
	 * Return true when there are audio recorder fields for a given ActivityTask
	 * @param activityTaskId
	 * @return
	 */
	public boolean thereAreAudioRecorderFieldsOnActivityTask(long activityTaskId) {
		return fieldDAO.thereAreAudioRecorderFieldsOnActivityTask(activityTaskId);
	}

	/**
	 * Returns true when at least one of the provided fields is editable and visible
	 *
     * @param fields
	 * @return
     */
	public boolean isSomeFieldEditableAndVisible(List<Field> fields) {
		// An empty list gives false.
		for (Field field : fields) {
			if(field.isEditable() && field.isVisible()) {
				return true;
			}
		}

		return false;
	}

    /**
     * Returns true when the current section was not opened by a section field type, is not a consultation section,
     * and either uses an item list or has some editable and visible field
     *
     * @param taskExecutionManager
     * @return
     */
    public boolean mustShowButtonToClearEditedFields(TaskExecutionManager taskExecutionManager)
    {
        List<Field> fields = this.filterFieldsOfSection(taskExecutionManager.getCurrentActivityFields(), taskExecutionManager.getCurrentSection());
        boolean currentSectionOpennedFromSectionType = taskExecutionManager.currentSectionOpennedBySectionFieldType();
        boolean isConsultationSection = taskExecutionManager.getCurrentSection().isConsultationSection();

        boolean isUsingItemList = taskExecutionManager.isUsingItemList();
        boolean isWithoutEditableAndVisibleFields = !isSomeFieldEditableAndVisible(fields);

        // The button is hidden for sections opened from a section field and for consultation
        // sections. Otherwise it shows when an item list is used or any field is editable and
        // visible. Example: a normal section with no item list and only read-only fields hides it.
        return !currentSectionOpennedFromSectionType && !isConsultationSection && (isUsingItemList || !isWithoutEditableAndVisibleFields);
    }

	/**
	 * Return true when there are fields with visible type TTLinearDistance (distance section field)
	 * @return
	 */
	public boolean hasLinearDistanceSectionField() {
		return fieldDAO.hasLinearDistanceSectionField();
	}

	/**
	 * Return true when there are fields with visible type TTGeographicCoordinateSection (geocoordinate section field)
	 * @return
	 */
	public boolean hasGeocoordinateSectionField() {
		return fieldDAO.hasGeorcoordinateSectionField();
	}

	/**
	 * Return true when DPL printer label field exists on a list of sections
	 * @param sections
	 * @return
	 */
	public boolean isPrintDPLLabelFieldsExists(List<Section> sections) {
		// Built on the null returned when no DPL label field is found.
		return retrievePrintDPLLabelFieldStructuralFunctionField(sections) != null;
	}

	public Field retrieveReadOnlySectionFieldToShowOnListItems(long sectionId) {
		return fieldDAO.retrieveReadOnlySectionFieldToShowOnListItems(sectionId);
	}

	public Field retrieveEditableNumericTextFieldToShowOnListItems(long sectionId) {
		return fieldDAO.retrieveEditableNumericTextFieldToShowOnListItems(sectionId);
	}

	public Field retrieveEditableLogicFieldToShowOnListItems(long sectionId) {
		return fieldDAO.retrieveEditableLogicFieldToShowOnListItems(sectionId);
	}

	/**
	 * This method receives a list of fields with the same page
	 * and returns a list of TTComponent 's corresponding to the list of fields
	 * @param fields
	 * @return
	 */
	public List<TTComponent> createComponentsForFields(List<Field> fields, FieldsPagesManager fieldsPagesManager) {

		List<TTComponent> componentList = new ArrayList<>();

		for (Field field : fields) {

			// The factory may return null for a field. Such fields are skipped, so the resulting
			// list can be shorter than the input and its indexes need not match the fields list.
			TTComponent component = ComponentsFactory.getInstance().makeComponent(field, getContext(), TaskExecutionManager.getInstance());

			if(component != null) {
				// register the fields pages manager to be notified when the component value changes
				component.setValueChangedByUserOrExpressionValue(fieldsPagesManager);
				componentList.add(component);
			}
		}

		return componentList;
	}

	/**
	 * Retrieves the field with the given id
	 * @param id
	 * @return
     */
	@Override
	public Field retrieveById(long id) {

		// A probe Field with only the id set is passed to retrieve. The first element of the
		// result is returned.
		Field fieldToRetrieve = new Field();
		fieldToRetrieve.setId(id);
		return retrieve(fieldToRetrieve).getFirstElementFromQueryResult();
	}
}
// end FieldService
