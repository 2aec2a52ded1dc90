/*
 * Reads, deletes and converts stored custom field values through a CustomFieldValueDAO.
 * retrieveByCustomField is the central lookup: it turns a field's owner entity type into a record
 * id taken from the TaskExecutionManager's current task, location, item or agent, then queries by
 * record id and field id. Building on that, the service makes default values for a location and
 * merges incoming values into the location's custom-field JSON. It also serializes values to JSON
 * and resolves expression operands from legacy JSON, from a custom-entity list retriever or from
 * the database, falling back in a fixed order. Sibling services are built on demand, either
 * directly with the context or through getServiceProvider.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.cyvavik.umovandroid.dao.CustomFieldValueDAO;
import com.cyvavik.umovandroid.expressions.EntitiesAttributeRetrieverForCustomFieldListRelationshipWithCustomEntity;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.type.CustomFieldStructuralFunctionType;
import com.cyvavik.umovandroid.lib.util.CustomFieldManager;
import com.cyvavik.umovandroid.lib.vo.CustomEntity;
import com.cyvavik.umovandroid.lib.vo.CustomEntityEntry;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.CustomFieldImpl;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Location;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class CustomFieldValueService extends CrudService<CustomFieldValue> {
    private CustomFieldValueDAO customFieldValueDao;

    public CustomFieldValueService(Context context) {
        super(new CustomFieldValueDAO(context));
        customFieldValueDao = (CustomFieldValueDAO) getDAO();
    }

    /**
     * currentId stays 0 when the needed context is absent, or when the owner type has no case in
     * the switch; the query is then run for record id 0.
     */
    public DataResult<CustomFieldValue> retrieveByCustomField(CustomField customField, TaskExecutionManager taskExecutionManager) {
        long currentId = 0;

        switch (customField.getOwnerEntityType()) {
            case LOCATION:
                if (taskExecutionManager.getCurrentTask() != null) {
                    currentId = taskExecutionManager.getCurrentTask().getLocationId();
                }
                break;
            case ITEM:
                currentId = getCurrentItemId(taskExecutionManager);
                break;
            case LOCATION_TYPE:
                // Catches both a missing current task or location and a location type id that is
                // not a number.
                try {
                    currentId = Long.parseLong(taskExecutionManager.getCurrentTask().getLocation().getLocationTypeId());
                } catch (Exception e) {
                    // no current task/location or non-numeric type id: keep 0
                }
                break;
            case PERSON:
                // Agent-owned values are keyed by the current agent's central id, not by anything
                // on the task.
                currentId = new AgentService(getContext()).getCurrentAgent().getCentralId();
                break;
            case TASK:
                if (taskExecutionManager.getCurrentTask() != null) {
                    currentId = taskExecutionManager.getCurrentTask().getId();
                }
                break;
            case TASK_ITEM:
                // Task-item values are keyed by the id of the task/item link row, found from the
                // current task id and the current item id.
                TaskItemService taskItemService = new TaskItemService(getContext());
                if (taskExecutionManager.getCurrentTask() != null) {
                    currentId = taskItemService.getIdByTaskAndItem(taskExecutionManager.getCurrentTask().getId(), getCurrentItemId(taskExecutionManager));
                }
                break;
            case LOCATION_ITEM:
                // Location-item values are keyed by the id of the location/item link row, found
                // from the current task's location and the current item.
                LocationItemService locationItemService = new LocationItemService(getContext());
                if (taskExecutionManager.getCurrentTask() != null) {
                    currentId = locationItemService.getIdByLocationAndItem(taskExecutionManager.getCurrentTask().getLocationId(), getCurrentItemId(taskExecutionManager));
                }
                break;
        }

        return retrieveByRecordIdAndCustomFieldId(currentId, customField.getCentralId());
    }

    /**
     * An item set for expression evaluation takes priority over the current item; 0 when neither
     * is set.
     */
    private long getCurrentItemId(TaskExecutionManager taskExecutionManager) {
        if (taskExecutionManager.getCurrentItemForExpression() == null) {
            return taskExecutionManager.getCurrentItem() == null ? 0 : taskExecutionManager.getCurrentItem().getId();
        } else {
            return taskExecutionManager.getCurrentItemForExpression().getId();
        }
    }

    public DataResult<CustomFieldValue> retrieveByRecordIdAndCustomFieldId(long recordId, long customFieldId) {
        return customFieldValueDao.retrieveByRecordIdAndCustomFieldId(recordId, customFieldId);
    }

    public DataResult<CustomFieldValue> deleteByLocal(Location location) {
        return customFieldValueDao.deleteByEntityTypeAndId(CustomFieldEntityType.LOCATION, location.getCentralId());
    }

    public DataResult<CustomFieldValue> deleteByCustomEntity(CustomEntity customEntity) {
        return customFieldValueDao.deleteByCustomEntity(customEntity);
    }

    public DataResult<CustomFieldValue> deleteByItem(Item item) {
        return customFieldValueDao.deleteByEntityTypeAndId(CustomFieldEntityType.ITEM, item.getId());
    }

    public DataResult<CustomFieldValue> deleteAllLocalValues() {
        return customFieldValueDao.deleteByEntityType(CustomFieldEntityType.LOCATION);
    }

    public DataResult<CustomFieldValue> deleteAllItemValues() {
        return customFieldValueDao.deleteByEntityType(CustomFieldEntityType.ITEM);
    }

    public DataResult<CustomFieldValue> deleteValuesFromUnknowItems() {
        return customFieldValueDao.deleteValuesFromUnknowItems();
    }

    /**
     * The custom serializer limits each element to customFieldId, internalValue and externalValue.
     * For example, one value gives [{"customFieldId":5,"internalValue":"a","externalValue":"A"}].
     */
    public String convertValuesToJson(List<CustomFieldValue> values) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(CustomFieldValue.class, createJsonSerializer());
        return builder.create().toJson(values);
    }

    private JsonSerializer<CustomFieldValue> createJsonSerializer() {
        return new JsonSerializer<CustomFieldValue>() {
            @Override
            public JsonElement serialize(CustomFieldValue customFieldValue, Type type, JsonSerializationContext jsonSerializationContext) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("customFieldId", customFieldValue.getCustomFieldId());
                jsonObject.addProperty("internalValue", customFieldValue.getInternalValue());
                jsonObject.addProperty("externalValue", customFieldValue.getExternalValue());

                return jsonObject;
            }
        };
    }

    /**
     * With useDefault, builds new value objects for the given location: each uses the field's
     * default as both internal and external value, and the location's central id as record id.
     * Otherwise the values are read for the record chosen by the current execution context, and
     * the location argument is not used.
     */
    public ArrayList<CustomFieldValue> populateCustomFieldValuesWithDefaultValuesOrOwnValues(Location location, List<CustomField> customFields, boolean useDefault) {
        ArrayList<CustomFieldValue> customFieldValues = new ArrayList<>();

        if (useDefault) {
            CustomFieldValue customFieldValue;
            for (CustomField customField : customFields) {
                customFieldValue = new CustomFieldValue();
                customFieldValue.setCustomFieldId(customField.getCentralId());
                customFieldValue.setEntityType(CustomFieldEntityType.LOCATION);
                customFieldValue.setExternalValue(customField.getDefaultValue());
                customFieldValue.setInternalValue(customField.getDefaultValue());
                customFieldValue.setCustomEntityId(customField.getCustomEntityId());
                customFieldValue.setRecordId(location.getCentralId());
                customFieldValues.add(customFieldValue);
            }
        } else {
            customFieldValues = getCustomFieldsValueByCustomFieldLocation(customFields);
        }

        return customFieldValues;
    }

    /**
     * Only the first stored value of each field is kept, and fields with no stored value add
     * nothing.
     */
    private ArrayList<CustomFieldValue> getCustomFieldsValueByCustomFieldLocation(List<CustomField> customFields) {
        ArrayList<CustomFieldValue> customFieldValues = new ArrayList<>();
        for (CustomField customField : customFields) {
            List<CustomFieldValue> values = retrieveByCustomField(customField, TaskExecutionManager.getInstance()).getQueryResult();

            if (!values.isEmpty()) {
                customFieldValues.add(values.get(0));
            }
        }
        return customFieldValues;
    }

    /**
     * Starts from every viewable location field, including those without values, keyed by central
     * id as a string. Each incoming value then replaces its field's entry, or removes the entry
     * when both its first identifier and first value are empty. The merged table is serialized and
     * stored on the location.
     */
    public void convertCustomFieldValuesToLocalCustomFields(List<CustomFieldValue> customFieldValues, Location location) {
        CustomFieldService customFieldService = new CustomFieldService(getContext());

        List<CustomFieldImpl> customFieldsImpl = customFieldService.getCustomFieldsLocationWithValues(true);
        Hashtable<String, CustomFieldImpl> customFieldsImplHashtable = new Hashtable<>();
        for (CustomFieldImpl customFieldImpl : customFieldsImpl) {
            customFieldsImplHashtable.put(String.valueOf(customFieldImpl.getCentralId()), customFieldImpl);
        }
        CustomField oldCustomFieldStructure;
        for (CustomFieldValue customFieldValue : customFieldValues) {
            oldCustomFieldStructure = convertCustomFieldValueToOldCustomFieldStructure(customFieldValue);
            if (oldCustomFieldStructure != null) {
                // Example: a value with internal "" and external "" removes that field from the
                // JSON, while internal "7" with external "" keeps it.
                if (!oldCustomFieldStructure.getIdentifiers().get(0).equals("") || !oldCustomFieldStructure.getValues().get(0).equals("")) {
                    customFieldsImplHashtable.put(String.valueOf(oldCustomFieldStructure.getCentralId()), new CustomFieldImpl(oldCustomFieldStructure));
                } else {
                    customFieldsImplHashtable.remove(String.valueOf(oldCustomFieldStructure.getCentralId()));
                }
            }
        }

        CustomFieldManager customFieldManager = new CustomFieldManager();

        location.setCustomFieldsUniqueField(customFieldManager.getCustomFieldsAsJSON(customFieldsImplHashtable));
    }

    /**
     * Reloads the field definition and appends this value's internal value to its identifier list
     * and its external value to its value list. Returns null when no field has the value's
     * customFieldId.
     */
    public CustomField convertCustomFieldValueToOldCustomFieldStructure(CustomFieldValue customFieldValue) {
        CustomFieldService customFieldService = getServiceProvider().getService(CustomFieldService.class);

        CustomField customField = customFieldService.retrieveByCentralId(customFieldValue.getCustomFieldId());

        if (customField != null) {
            customField.getIdentifiers().add(customFieldValue.getInternalValue());
            customField.getValues().add(customFieldValue.getExternalValue());

            return customField;
        }
        return null;
    }

    /**
     * Returns the external value of the first entry with a matching field id, or "" when none
     * matches.
     */
    public String findExternalValueByCustomField(List<CustomFieldValue> customFieldsValues, CustomField customField) {
        for (CustomFieldValue customFieldValue : customFieldsValues) {
            if (customFieldValue.getCustomFieldId() == customField.getCentralId()) {
                return customFieldValue.getExternalValue();
            }
        }
        return "";
    }

    public HashSet<Long> retrieveAllIds() {
        return customFieldValueDao.retrieveAllIds("centralId");
    }

    /**
     * Finds the structural field for the entity type and function, then the first value stored for
     * recordId. Returns null if either step finds nothing.
     */
    public CustomFieldValue retrieveStructuralCustomFieldValue(CustomFieldEntityType entityType, CustomFieldStructuralFunctionType customFunctionType, long recordId) {
        CustomFieldValue customFieldValue = null;
        CustomField structuralCustomField = getServiceProvider().getService(CustomFieldService.class).retrieveStructuralCustomField(entityType, customFunctionType);

        if (structuralCustomField != null) {
            List<CustomFieldValue> customFieldsValues = retrieveByRecordIdAndCustomFieldId(recordId, structuralCustomField.getCentralId()).getQueryResult();
            if (customFieldsValues.size() > 0) {
                customFieldValue = customFieldsValues.get(0);
            }
        }

        return customFieldValue;
    }

    /**
     * Returns null when there is no value or the external value does not parse as an int; for
     * example "42" gives 42 and "4.2" gives null.
     */
    public Integer retrieveIntStructuralCustomFieldValue(CustomFieldEntityType entityType, CustomFieldStructuralFunctionType customFunctionType, long recordId) {
        CustomFieldValue customFieldValue = retrieveStructuralCustomFieldValue(entityType, customFunctionType, recordId);
        Integer intCustomFunctionType = null;
        if (customFieldValue != null) {
            try {
                intCustomFunctionType = Integer.parseInt(customFieldValue.getExternalValue());
            } catch (Exception e) {
                // non-numeric value: return null
            }
        }
        return intCustomFunctionType;
    }

    /**
     * Legacy mode reads only the JSON table. With the custom-entity list flag, the list retriever
     * is tried first, then the database. Otherwise the JSON table comes first, then the list
     * retriever, then the database. Each step runs only if the previous value is blank. The
     * database step parses the identifier as a field id, so it must be numeric to get there.
     */
    public ExpressionValue retrieveExpressionValue(long recordId, String customFieldJsonIdentifier, Hashtable<String, CustomFieldImpl> customFieldHashtable, TaskExecutionManager taskExecutionManager,
                                                   boolean useLegacyMode, boolean customEntityListExpressionEnabled) {
        ExpressionValue value;

        if (useLegacyMode) {
            value = getExpressionValueFromLegacyJson(customFieldJsonIdentifier, customFieldHashtable);
        } else if (customEntityListExpressionEnabled) {
            value = getExpressionValueFromCustomFieldListRelationshipWithCustomEntity(customFieldJsonIdentifier, taskExecutionManager);
            value = value.isBlankValue() ? getExpressionValueFromDatabase(recordId, Long.parseLong(customFieldJsonIdentifier)) : value;
        } else {
	    value = getExpressionValueFromLegacyJson(customFieldJsonIdentifier, customFieldHashtable);
	    if (value.isBlankValue()) {
		value = getExpressionValueFromCustomFieldListRelationshipWithCustomEntity(customFieldJsonIdentifier, taskExecutionManager);
            }
	    value = value.isBlankValue() ? getExpressionValueFromDatabase(recordId, Long.parseLong(customFieldJsonIdentifier)) : value;
	}

        return value;
    }

    private ExpressionValue getExpressionValueFromLegacyJson(String customFieldIdentifier, Hashtable<String, CustomFieldImpl> customFieldHashtable) {
        // The toggle is read on every call; it decides whether list expressions are evaluated in
        // legacy mode.
        FeatureToggleService service = new FeatureToggleService();
        FeatureToggle featureToggle = service.getFeatureToggle();

        CustomFieldManager customFieldManager = new CustomFieldManager();
        return customFieldManager.getCustomFieldExpressionValue(customFieldHashtable, customFieldIdentifier, featureToggle.isLegacyModeOnListExpressions());
    }

    public ExpressionValue getExpressionValueFromCustomFieldListRelationshipWithCustomEntity(String customFieldIdentifier, TaskExecutionManager taskExecutionManager) {
        EntitiesAttributeRetrieverForCustomFieldListRelationshipWithCustomEntity entitiesAttributeRetrieverForCustomFieldListRelationshipWithCustomEntity = new EntitiesAttributeRetrieverForCustomFieldListRelationshipWithCustomEntity(getContext(), taskExecutionManager);

        return entitiesAttributeRetrieverForCustomFieldListRelationshipWithCustomEntity.getValue(customFieldIdentifier);
    }

    /**
     * Any failure during lookup or conversion yields a blank ExpressionValue instead of
     * propagating.
     */
    public ExpressionValue getExpressionValueFromDatabase(long recordId, long customFieldId) {
        try {
            CustomFieldService customFieldService = new CustomFieldService(getContext());
            CustomField customField = customFieldService.retrieveByCentralId(customFieldId);
            List<CustomFieldValue> customFieldValues = retrieveByRecordIdAndCustomFieldId(recordId, customFieldId).getQueryResult();

            // A missing field definition gives an empty description, which
            // convertCustomFieldValuesListToExpressionValue then leaves unset.
            return convertCustomFieldValuesListToExpressionValue(customFieldValues, customField != null ? customField.getDescription() : "");
        } catch (Exception e) {
            e.printStackTrace();
            return new ExpressionValue("");
        }
    }

    /**
     * No values give a blank "" value, one value gives a single SimpleModel, and several give a
     * Vector of SimpleModels in query order.
     */
    private ExpressionValue convertCustomFieldValuesListToExpressionValue(List<CustomFieldValue> customFieldValues, String customFieldDescription) {
        ExpressionValue expressionValue = null;
        if (customFieldValues.size() == 0) {
            expressionValue = new ExpressionValue("");
        } else if (customFieldValues.size() == 1) {
            expressionValue = new ExpressionValue(convertCustomFieldValueToSimpleModel(customFieldValues.get(0)));
        } else {
            expressionValue = new ExpressionValue(convertCustomFieldValuesListToSimpleModelVector(customFieldValues));
        }
        if (!customFieldDescription.isEmpty()) {
            expressionValue.setFieldDescription(customFieldDescription);
        }
        return expressionValue;
    }

    private SimpleModel convertCustomFieldValueToSimpleModel(CustomFieldValue customFieldValue) {
        // The model pairs internal value as id with external value as text; the third argument is
        // always empty here.
        SimpleModel simpleModel = new SimpleModel(customFieldValue.getInternalValue(), customFieldValue.getExternalValue(), "");
        return simpleModel;
    }

    private Vector convertCustomFieldValuesListToSimpleModelVector(List<CustomFieldValue> customFieldValues) {
        Vector vector = new Vector();
        for (CustomFieldValue customFieldValue : customFieldValues) {
            vector.add(convertCustomFieldValueToSimpleModel(customFieldValue));
        }

        return vector;
    }

    /**
     * Only fields with a non-zero data source id are converted, and only when the value reads as
     * an integer. That integer is used as a custom entity entry id, and the value becomes a model
     * of the entry's alternative id and description. Other values are returned unchanged.
     */
    public ExpressionValue convertExpressionValueWithInternalIdToValueWithCustomEntityEntry(ExpressionValue expressionValue, CustomField customField) {
        if (customField.getCustomEntityDataSourceId() != 0) {
            CustomEntityEntryService customEntityEntryService = getServiceProvider().getService(CustomEntityEntryService.class);
            if (expressionValue.toInteger() != null) {
                CustomEntityEntry customEntityEntry = customEntityEntryService.retrieveById(expressionValue.toInteger().longValue());
                expressionValue = new ExpressionValue(new SimpleModel(customEntityEntry.getAlternativeId(), customEntityEntry.getDescription(), ""));
            }
        }
        return expressionValue;
    }

    public long getNextMinorNegativeCentralId() {
        // Delegates to the DAO over the centralId column.
        return customFieldValueDao.getNextMinorNegativeValue("centralId");
    }

    public List<CustomFieldValue> retrieveCustomFieldIdAndEntityIdAndCentralId() {
        return customFieldValueDao.retrieveCustomFieldIdAndEntityIdAndCentralId().getQueryResult();
    }

    /**
     * Matches the row by the value's custom field id and record id, not by its central id.
     */
    public DataResult<CustomFieldValue> updateByCustomFieldIdAndRecordId(CustomFieldValue customFieldValue) {
        return customFieldValueDao.updateByCustomFieldIdAndRecordId(customFieldValue);
    }

    public DataResult<CustomFieldValue> deleteByCustomFieldIdAndRecordId(long customFieldId, long recordId) {
        return customFieldValueDao.deleteByCustomFieldIdAndRecordId(customFieldId, recordId);
    }

    /**
     * Removes values of one owner entity type whose record id is in the given set.
     */
    public DataResult<CustomFieldValue> deleteByEntityTypeAndRecordIdIn(CustomFieldEntityType entityType, Set<Long> centralIds) {
        return customFieldValueDao.deleteByEntityTypeAndRecordIdIn(entityType, centralIds);
    }

    /**
     * Removes every value belonging to any of the given field ids.
     */
    public DataResult<CustomFieldValue> deleteByCustomFieldIdIn(Set<Long> centralIds) {
        return customFieldValueDao.deleteByCustomFieldIdIn(centralIds);
    }
}
