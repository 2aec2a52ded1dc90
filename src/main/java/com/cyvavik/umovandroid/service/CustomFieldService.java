/*
 * Loads custom field definitions through a CustomFieldDAO, filtered by the kind of entity that
 * owns them, and turns them into CustomFieldImpl objects that carry their current values. The
 * value-filled lists are built by getCustomFieldsAllTypesWithValues. For each visible field, it
 * asks CustomFieldValueService for the values stored for the record picked from the
 * TaskExecutionManager's current context. It then writes those values onto the CustomField itself
 * before wrapping it. Fields bound to a custom entity have their stored internal values swapped
 * for entry descriptions, which are fetched from CustomEntityEntryService with a comma-joined id
 * list.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.CustomFieldDAO;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.type.CustomFieldStructuralFunctionType;
import com.cyvavik.umovandroid.lib.vo.CustomEntity;
import com.cyvavik.umovandroid.lib.vo.CustomEntityEntry;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.CustomFieldImpl;
import com.cyvavik.umovandroid.model.DataResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class CustomFieldService extends CrudService<CustomField> {
    /**
     * Supplies the stored values that getCustomFieldsAllTypesWithValues attaches to each field.
     */
    private CustomFieldValueService customFieldValueService;
    /**
     * Resolves a custom-entity field's internal values into entry descriptions.
     */
    private CustomEntityEntryService customEntityEntryService;
    private CustomFieldDAO customFieldDao;

    public CustomFieldService(Context context) {
        super(new CustomFieldDAO(context));
        customFieldValueService = new CustomFieldValueService(context);
        customEntityEntryService = new CustomEntityEntryService(context);
        // The constructor passes a CustomFieldDAO to the superclass, so this cast holds and keeps
        // a typed reference to the same DAO.
        customFieldDao = (CustomFieldDAO) getDAO();
    }

    public DataResult<CustomField> retrieveAgentCustomFields() {
        return customFieldDao.retrieveByEntityRelationship(CustomFieldEntityType.PERSON);
    }

    public DataResult<CustomField> retrieveTaskCustomFields() {
        return customFieldDao.retrieveByEntityRelationship(CustomFieldEntityType.TASK);
    }

    public DataResult<CustomField> retrieveLocalCustomFields() {
        return customFieldDao.retrieveByEntityRelationship(CustomFieldEntityType.LOCATION);
    }

    public DataResult<CustomField> retrieveItemCustomFields() {
        return customFieldDao.retrieveByEntityRelationship(CustomFieldEntityType.ITEM);
    }

    public DataResult<CustomField> retrieveTaskItemCustomFields() {
        return customFieldDao.retrieveByEntityRelationship(CustomFieldEntityType.TASK_ITEM);
    }

    public DataResult<CustomField> retrieveLocationItemCustomFields() {
        return customFieldDao.retrieveByEntityRelationship(CustomFieldEntityType.LOCATION_ITEM);
    }

    public CustomField retrieveByCentralId(long centralId) {
        DataResult<CustomField> dataResult = customFieldDao.retrieveByCentralId(centralId);
        // Returns the first matching row, or null when no field has this central id.
        return dataResult.getQueryResult().size() > 0 ? dataResult.getQueryResult().get(0) : null;
    }

    public DataResult<CustomField> retrieveStructuralAndStructuralItemMixFunction(CustomFieldEntityType entityType) {
        return customFieldDao.retrieveStructuralAndStructuralItemMixFunction(entityType);
    }

    public DataResult<CustomField> deleteByCustomEntity(CustomEntity customEntity) {
        return customFieldDao.deleteByCustomEntity(customEntity);
    }

    /**
     * Only the first match is used when several fields share the entity type and structural
     * function; null when none exist.
     */
    public CustomField retrieveStructuralCustomField(CustomFieldEntityType entityType, CustomFieldStructuralFunctionType structuralFunctionType) {
        DataResult<CustomField> dataResult = customFieldDao.retrieveStructuralCustomField(entityType, structuralFunctionType);
        if (dataResult.getQueryResult().size() > 0) {
            return dataResult.getQueryResult().get(0);
        }
        return null;
    }

    public HashSet<Long> retrieveAllIds() {
        return customFieldDao.retrieveAllIds("centralId");
    }

    /**
     * With the flag true, viewable fields that have no stored value still appear, wrapped without
     * a value.
     */
    public List<CustomFieldImpl> getCustomFieldsLocationWithValues(boolean includeCustomFieldsWithoutValues) {
        List<CustomField> customFields = retrieveLocalCustomFields().getQueryResult();
        List<CustomFieldImpl> customFieldsImpl = getCustomFieldsAllTypesWithValues(customFields, includeCustomFieldsWithoutValues);

        return customFieldsImpl;
    }

    /**
     * Fields with no stored value are always left out here, because false is passed.
     */
    public List<CustomFieldImpl> getCustomFieldsTaskWithValues() {
        List<CustomField> customFields = retrieveTaskCustomFields().getQueryResult();
        List<CustomFieldImpl> customFieldsImpl = getCustomFieldsAllTypesWithValues(customFields, false);
        return customFieldsImpl;
    }

    /**
     * The CustomField objects in the input list are modified in place (setValue/setValues), so
     * callers get the changed definitions back as well. The output keeps input order minus skipped
     * fields.
     */
    public List<CustomFieldImpl> getCustomFieldsAllTypesWithValues(List<CustomField> customFields, boolean includeCustomFieldsWithoutValues) {
        List<CustomFieldImpl> customFieldsImpl = new ArrayList<>();
        CustomFieldImpl impl = null;
        List<CustomFieldValue> values = null;

        for (CustomField customField : customFields) {
            // Fields the user may not view are dropped before any value lookup.
            if (!customField.isAllowedToView()){
                continue;
            }
            // The record id comes from the singleton's current task, location, item or agent,
            // chosen by the field's owner type.
            values = customFieldValueService.retrieveByCustomField(customField, TaskExecutionManager.getInstance()).getQueryResult();
            if (values.isEmpty()) {
                // A null impl marks the field to be skipped below.
                impl = includeCustomFieldsWithoutValues ? new CustomFieldImpl(customField) : null;
            } else {
                impl = getCustomFieldImplByCustomFieldEntityTypeOrCustomFieldValueSizeBiggerThanOne(customField, values);
            }
            if (impl != null) {
                customFieldsImpl.add(impl);
            }
        }

        return customFieldsImpl;
    }

    /**
     * The custom-entity link is checked first, so a linked field goes through entry lookup even
     * with one value. Otherwise two or more values become a list, and exactly one becomes a single
     * value. Example: customEntityId 0 with values "A","B" gives setValues(["A","B"]). The values
     * list must be non-empty, which the caller ensures.
     */
    private CustomFieldImpl getCustomFieldImplByCustomFieldEntityTypeOrCustomFieldValueSizeBiggerThanOne(CustomField customField, List<CustomFieldValue> values) {
        if (customField.getCustomEntityId() > 0) {
            return createCustomFieldImplWithValuesByCustomEntityEntry(customField, values);
        } else if (values.size() > 1) {
            return createCustomFieldImplWithValues(customField, values);
        } else {
            return createCustomFieldImplWithValue(customField, values.get(0));
        }
    }

    private CustomFieldImpl createCustomFieldImplWithValue(CustomField customField, CustomFieldValue value) {
        customField.setValue(value.getExternalValue());
        return createCustomFieldImpl(customField);
    }

    private CustomFieldImpl createCustomFieldImplWithValues(CustomField customField, List<CustomFieldValue> values) {
        // Only the external (display) values are kept; internal values are discarded.
        customField.setValues(new Vector<>(getCustomFieldValuesAsListString(values)));
        return createCustomFieldImpl(customField);
    }

    private CustomFieldImpl createCustomFieldImplWithValuesByCustomEntityEntry(CustomField customField, List<CustomFieldValue> values) {
        // Entries are matched on the values' internal values, joined as a comma list, e.g.
        // "12,15".
        List<CustomEntityEntry> customEntityEntries = customEntityEntryService.retrieveCustomEntityEntryByCustomFieldValue(generateClauseInForRetrieveCustomEntityEntryByCustomFieldValue(values));

        // No matching entry drops the field, even when the caller asked to include fields without
        // values.
        if (customEntityEntries.isEmpty()) {
            return null;
        }

        if (customEntityEntries.size() > 1) {
            customField.setValues(new Vector(getCustomFieldValuesAsListStringByCustomEntityEntry(customEntityEntries)));
        } else {
            // A single entry is set both as the scalar value and as a one-element list, so readers
            // of either see it.
            customField.setValue(customEntityEntries.get(0).getDescription());
            customField.setValues(new Vector(Arrays.asList(customEntityEntries.get(0).getDescription())));
        }
        return createCustomFieldImpl(customField);
    }

    private CustomFieldImpl createCustomFieldImpl(CustomField customField) {
        return new CustomFieldImpl(customField);
    }

    /**
     * Keeps entry order and duplicates as returned by the entry service.
     */
    private List<String> getCustomFieldValuesAsListStringByCustomEntityEntry(List<CustomEntityEntry> customEntityEntries) {
        List<String> customFieldValues = new ArrayList<>();
        for (CustomEntityEntry customEntityEntry : customEntityEntries) {
            customFieldValues.add(customEntityEntry.getDescription());
        }
        return customFieldValues;
    }

    private List<String> getCustomFieldValuesAsListString(List<CustomFieldValue> values) {
        List<String> customFieldValues = new ArrayList<>();
        for (CustomFieldValue customFieldValue : values) {
            customFieldValues.add(customFieldValue.getExternalValue());
        }
        return customFieldValues;
    }

    /**
     * Joins internal values with commas: values with internal values 12 and 15 give "12,15". The
     * list must not be empty, or deleteCharAt gets index -1 and throws.
     */
    private String generateClauseInForRetrieveCustomEntityEntryByCustomFieldValue(List<CustomFieldValue> values) {
        StringBuilder clause = new StringBuilder();

        for (CustomFieldValue customFieldValue : values) {
            clause.append(customFieldValue.getInternalValue());
            clause.append(",");
        }
        // Removes the trailing comma left by the loop.
        clause.deleteCharAt(clause.length() - 1);
        return clause.toString();
    }
    
    public List<CustomField> retrieveByEntityTypeItemAndAlowedToViewTrue() {
        return customFieldDao.retrieveByEntityTypeItemAndAlowedToViewTrue().getQueryResult();
    }

    public List<CustomField> retrieveCustomFieldsFromTaskAndLocationUsedAsCriteriaOnSearch() {
        return customFieldDao.retrieveCustomFieldsFromTaskAndLocationUsedAsCriteriaOnSearch().getQueryResult();
    }

    public boolean isCustomFieldWithCustomEntityRelationship(long customFieldId) {
        return customFieldDao.isCustomFieldWithCustomEntityRelationship(customFieldId);
    }

    public boolean isCustomFieldFromEntityType(long customFieldId, CustomFieldEntityType entityType) {
        return customFieldDao.isCustomFieldFromEntityType(customFieldId, entityType);
    }
}
