/*
 * Copies answers recorded in an activity's field history onto a target entity, either as a named
 * property or as custom field values. A subclass supplies the record ids to write to
 * (getRecordIds), the property writer (updateProperty) and the start and end hooks, while this
 * base class resolves field-history rows and creates, rewrites or deletes custom field values.
 * Callers must set the task execution manager and the retroalimentation before any field is
 * processed. Property writers set the shared somePropertyWasUpdated flag, and subclasses read it
 * at the end hook to decide whether to persist.
 */
package com.cyvavik.umovandroid.service.retroalimentation;

import android.content.Context;

import com.cyvavik.umovandroid.lib.type.CustomFieldSubType;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.retroalimentation.Retroalimentation;
import com.cyvavik.umovandroid.service.CustomFieldService;
import com.cyvavik.umovandroid.service.CustomFieldValueService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.MediaHistoricalService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SystemParametersService;

import java.util.List;

public abstract class EntityRetroalimentation implements EntityUpdater {

    /**
     * Stays null until setTaskExecutionManager is called, so getCurrentItem, getCurrentTask and
     * subclass record lookups must not run before that.
     */
    private TaskExecutionManager taskExecutionManager;

    private Retroalimentation retroalimentation;

    /**
     * Starts false for each new instance and is only ever set true by subclass property writers,
     * so one true write makes the end hook persist the entity once.
     */
    private boolean somePropertyWasUpdated;

    private CustomFieldService customFieldService;

    private CustomFieldValueService customFieldValueService;

    private MediaHistoricalService mediaHistoricalService;

    private MultimediaLinksService multimediaLinksService;

    /**
     * Read once in the constructor, so getDefaultItemId returns the parameters as they were when
     * this object was built.
     */
    private SystemParameters systemParameters;

    protected FieldHistoricalService fieldHistoricalService;

    /**
    *
    *   ATTENTION: when creating some new entity retroalimentation object in the future,
    *   it has to be added on the switch of the EntityRetroalimentationFactory method!
    *
    */
    public EntityRetroalimentation(Context context) {
        this.fieldHistoricalService = new FieldHistoricalService(context);
        this.customFieldService = new CustomFieldService(context);
        this.customFieldValueService = new CustomFieldValueService(context);
        this.mediaHistoricalService = new MediaHistoricalService(context);
        this.multimediaLinksService = new MultimediaLinksService(context);
        SystemParametersService systemParametersService = new SystemParametersService(context);
        // The parameters are loaded eagerly here rather than on each getDefaultItemId call.
        this.systemParameters =  systemParametersService.getSystemParameters();
    }

    /**
     * Delegates to the task execution manager, so the result follows whatever item is current at
     * call time rather than at construction.
     */
    public Item getCurrentItem() {
        return this.taskExecutionManager.getCurrentItem();
    }

    public Task getCurrentTask() {
        return this.taskExecutionManager.getCurrentTask();
    }

    public long getDefaultItemId() {
        return this.systemParameters.getDefaultItemId();
    }

    public Retroalimentation getRetroalimentation() {
        return retroalimentation;
    }

    public void setRetroalimentation(Retroalimentation retroalimentation) {
        this.retroalimentation = retroalimentation;
    }

    protected CustomField getCustomField(long centralId) {
        return this.customFieldService.retrieveByCentralId(centralId);
    }

    /**
     * For each record id the subclass reports, looks up existing values of this custom field and
     * branches. With none it creates new values, and with one or more it updates, replaces or
     * deletes them. Nothing is written for a record whose source field has no history row, unless
     * the delete flag applies on the update path.
     */
    public void createOrUpdateCustomFieldValue(long customFieldId, long fromFieldId, ActivityHistorical activityHistorical, boolean mustDeleteToFieldValueWhenFromSectionFieldIsNull) {

        CustomField customField = getCustomField(customFieldId);
        List<RecordIdAndItemId> recordIdAndItemIds = getRecordIds(activityHistorical);

        // An unknown custom field id or an empty record list ends the call with no writes.
        if (customField == null || recordIdAndItemIds.isEmpty())
            return;

        for (RecordIdAndItemId recordIdAndItemId : recordIdAndItemIds) {

            List<CustomFieldValue> customFieldValues = this.customFieldValueService.retrieveByRecordIdAndCustomFieldId(recordIdAndItemId.getRecordId(), customFieldId).getQueryResult();
            // Any number of existing values counts as existing, so the update path handles both
            // single-value fields and multi-value list fields.
            boolean customFieldValueExists = !customFieldValues.isEmpty();

            if (!customFieldValueExists) {
                createCustomFieldValue(customField, fromFieldId, activityHistorical, recordIdAndItemId);

            } else {
                updateCustomFieldValue(customField, fromFieldId, activityHistorical, customFieldValues, mustDeleteToFieldValueWhenFromSectionFieldIsNull, recordIdAndItemId);
            }

        }

    }

    /**
     * Only writes when a history row exists for the record's item and grouping-duplicate item. "L"
     * creates one value per list entry, "M" creates a media link, and every other type stores the
     * raw answer as a single value.
     */
    private void createCustomFieldValue(CustomField customField, long fromFieldId, ActivityHistorical activityHistorical, RecordIdAndItemId recordIdAndItemId) {

        FieldHistorical fieldHistorical = getFieldHistorical(activityHistorical, recordIdAndItemId.getItemId(), recordIdAndItemId.getGroupingDuplicateItemId(), fromFieldId);

        if (fieldHistorical != null) {

            switch (customField.getType()) {
                //Lista
                case "L":
                    createCustomFieldValueForListType(customField, null, fieldHistorical, false, recordIdAndItemId.getRecordId());
                    break;

                case "M":
                    createCustomFieldMultimediaImage(customField, recordIdAndItemId.getRecordId(), fieldHistorical);
                    break;
                default:
                    // Custom entity id 0 is stored, and the history value is used as both the
                    // internal and the external value.
                    createCustomFieldValue(customField, 0, fieldHistorical.getValue(), fieldHistorical.getValue(), recordIdAndItemId.getRecordId());
                    break;
            }

        }

    }

    /**
     * With no history row, the existing values are deleted only when the delete flag is set, and
     * are otherwise left as they are. With a row, the branch follows the custom field type, as on
     * the create path.
     */
    private void updateCustomFieldValue(CustomField customField, long fromFieldId, ActivityHistorical activityHistorical, List<CustomFieldValue> customFieldValues, boolean mustDeleteToFieldValueWhenFromSectionFieldIsNull, RecordIdAndItemId recordIdAndItemId) {

        FieldHistorical fieldHistorical = getFieldHistorical(activityHistorical, recordIdAndItemId.getItemId(), recordIdAndItemId.getGroupingDuplicateItemId(), fromFieldId);

        if (fieldHistorical == null) {

            if (mustDeleteToFieldValueWhenFromSectionFieldIsNull) {
                removeCustomFieldValues(customFieldValues);
            }

        } else {

            switch (customField.getType()) {
                //Lista
                case "L":
                    // List fields are replaced wholesale: the old values are deleted and then
                    // recreated from the history list.
                    createCustomFieldValueForListType(customField, customFieldValues, fieldHistorical, true, recordIdAndItemId.getRecordId());
                    break;
                case "M":
                    // Only the first existing value is used, and its external value serves as the
                    // link whose image is refreshed.
                    updateCustomFieldMultimediaImage(customField.getSubType(), customFieldValues.get(0), fieldHistorical);
                    break;
                default:
                    // Rewrites the first existing value in place and leaves any further values
                    // untouched.
                    updateCustomField(customFieldValues.get(0), fieldHistorical.getValue());
                    break;
            }

        }

    }

    /**
     * Returns the first row the query yields for this activity, field, item and grouping-duplicate
     * item, or null when there is none.
     */
    protected FieldHistorical getFieldHistorical(ActivityHistorical activityHistorical, long itemId, long groupingDuplicateItemId, long fieldId) {

        List<FieldHistorical> fieldHistoricalList = this.fieldHistoricalService.retrieveByActivityHistoricalFieldItemAndGroupingDuplicatedItem(
                activityHistorical.getId(),
                fieldId,
                itemId,
                groupingDuplicateItemId
        ).getQueryResult();

        if (fieldHistoricalList.isEmpty()) {
            return null;
        }

        return fieldHistoricalList.get(0);

    }

    protected MediaHistorical getMediaHistorical(FieldHistorical fieldHistorical) {
        // The history value must hold a numeric media id, because a non-numeric string makes
        // Long.parseLong throw NumberFormatException to the caller.
        return this.mediaHistoricalService.retrieveById(Long.parseLong(fieldHistorical.getValue()));
    }

    /**
     * When the custom field draws its data from a custom entity, values are written only if the
     * history row names that same entity; otherwise nothing changes, not even the deletion on
     * update. An empty history list while updating deletes the old values and creates none.
     */
    private void createCustomFieldValueForListType (CustomField customField, List<CustomFieldValue> customFieldValues, FieldHistorical fieldHistorical, boolean updating, long recordId) {

        // Se tiver informação de lista de domínio que seja da mesma entidade, então posso salvar o valor, senão não vou saber qual objectId é o correto.
        boolean fieldHasTheSameCustomEntityId = customField.hasDataFromCustomEntity() ? isTheSameCustomEntity(customField, fieldHistorical) : true;

        if (fieldHasTheSameCustomEntityId) {

            if (updating) {
                // Deletion happens before the loop, so a list that shrinks from three entries to
                // one leaves exactly one value.
                removeCustomFieldValues(customFieldValues);
            }

            for (SimpleModel item : fieldHistorical.getListValue()) {

                // Entity-backed lists store the object id as both the internal and the external
                // value, and plain lists keep their separate internal and external values.
                if (customField.hasDataFromCustomEntity()) {
                    createCustomFieldValue(customField, fieldHistorical.getCustomEntityId(), item.getObjectId(), item.getObjectId(), recordId);
                } else {
                    createCustomFieldValue(customField, fieldHistorical.getCustomEntityId(), item.getInternalValue(), item.getExternalValue(), recordId);
                }

            }

        }

    }

    /**
     * Builds the value owned by the custom field's entity type and takes a fresh central id from
     * the value service before creating it.
     */
    private void createCustomFieldValue(CustomField customField, long customEntityId, String internalValue, String externalValue, long recordId) {
        CustomFieldValue customFieldValue = new CustomFieldValue();
        customFieldValue.setCustomFieldId(customField.getCentralId());
        customFieldValue.setEntityType(customField.getOwnerEntityType());
        customFieldValue.setRecordId(recordId);
        customFieldValue.setCustomEntityId(customEntityId);
        customFieldValue.setInternalValue(internalValue);
        customFieldValue.setExternalValue(externalValue);
        customFieldValue.setCentralId(customFieldValueService.getNextMinorNegativeCentralId());
        customFieldValueService.create(customFieldValue);
    }

    /**
     * Subtypes other than MULTIMEDIA_IMAGE are ignored, as is a history row whose media record is
     * not found.
     */
    private void updateCustomFieldMultimediaImage(CustomFieldSubType subType, CustomFieldValue customFieldValue, FieldHistorical fieldHistorical) {
        if (subType == CustomFieldSubType.MULTIMEDIA_IMAGE) {
            MediaHistorical mediaHistorical = getMediaHistorical(fieldHistorical);
            if (mediaHistorical != null) {
                this.multimediaLinksService.doImageRetroalimentation(customFieldValue.getExternalValue(), mediaHistorical);
            }
        }
    }

    private void createCustomFieldMultimediaImage(CustomField customField, long recordId, FieldHistorical fieldHistorical) {
        if (customField.getSubType() == CustomFieldSubType.MULTIMEDIA_IMAGE) {
            MediaHistorical mediaHistorical = getMediaHistorical(fieldHistorical);
            if (mediaHistorical != null) {
                // The current millis and the history id are concatenated as digits, so 5000 and 42
                // give "/media/show/500042?". The same string is stored as the value and passed to
                // the link service.
                String url = "/media/show/"+System.currentTimeMillis()+fieldHistorical.getId()+"?";
                createCustomFieldValue(customField, 0, url, url, recordId);
                this.multimediaLinksService.doImageRetroalimentation(url, mediaHistorical);
            }
        }
    }

    private void updateCustomField(CustomFieldValue customFieldValue, String value) {
        customFieldValue.setInternalValue(value);
        customFieldValue.setExternalValue(value);
        customFieldValueService.update(customFieldValue);
    }

    private void removeCustomFieldValues(List<CustomFieldValue> customFieldValues) {
        for(CustomFieldValue customFieldValue : customFieldValues) {
            this.customFieldValueService.delete(customFieldValue);
        }
    }

    private boolean isTheSameCustomEntity(CustomField customField, FieldHistorical fieldHistorical) {
        return customField.getCustomEntityId() == fieldHistorical.getCustomEntityId();
    }

    /**
     * Always queries with grouping-duplicate id 0. A found row yields must-update with its value.
     * A missing row yields must-update with "" when the delete flag is set, and otherwise no
     * update with a null value.
     */
    public RetroalimentationPropertyStatus getValueToUpdateProperty(ActivityHistorical activityHistorical, long itemId, long fieldId, boolean mustDeleteToFieldValueWhenFromSectionFieldIsNull) {

        RetroalimentationPropertyStatus retroalimentationPropertyStatus = new RetroalimentationPropertyStatus();

        FieldHistorical fieldHistorical = getFieldHistorical(activityHistorical, itemId, 0, fieldId);

        if (fieldHistorical == null) {

            if (mustDeleteToFieldValueWhenFromSectionFieldIsNull) {
                retroalimentationPropertyStatus.setMustDoPropertyRetroalimentation(true);
                retroalimentationPropertyStatus.setValue("");
            } else {
                retroalimentationPropertyStatus.setMustDoPropertyRetroalimentation(false);
            }

        } else {

            retroalimentationPropertyStatus.setMustDoPropertyRetroalimentation(true);
            retroalimentationPropertyStatus.setValue(fieldHistorical.getValue());

        }

        return retroalimentationPropertyStatus;

    }

    public void setTaskExecutionManager(TaskExecutionManager taskExecutionManager) {
        this.taskExecutionManager = taskExecutionManager;
    }

    public boolean isSomePropertyWasUpdated() {
        return somePropertyWasUpdated;
    }

    /**
     * Subclass property writers set this flag after any property update, and their end hooks read
     * it.
     */
    public void setSomePropertyWasUpdated(boolean somePropertyWasUpdated) {
        this.somePropertyWasUpdated = somePropertyWasUpdated;
    }

    public TaskExecutionManager getTaskExecutionManager() {
        return taskExecutionManager;
    }
}
