/*
 * Maps custom field values between CustomFieldValue objects and the CUSTOMFIELDVALUE table by
 * filling the hooks of the generic DAO base class. setContentValuesToCreateOrUpdate and
 * readFromCursor convert in each direction, storing the entity type as its integer identifier and
 * the record id in the entityId column. The other public methods build Criteria to retrieve,
 * update or delete rows by custom field, entity type, record or custom entity. Rows are compared
 * and keyed by centralId.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.vo.CustomEntity;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.model.DataResult;

import java.util.Set;

/**
 * Data access for custom field values; the column entityId holds what the value object calls
 * recordId, so criteria use the column name while getters use the property name.
 */
public class CustomFieldValueDAO extends DAO<CustomFieldValue> {

    public CustomFieldValueDAO(Context context) {
        super("CUSTOMFIELDVALUE", context);
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(CustomFieldValue customFieldValue, ContentValues values) {

        // An id of 0 counts as unset and is left out of the values, so the write carries no id
        // column; any other id is written as given.
        if (customFieldValue.getId() != 0) {
            values.put("id", customFieldValue.getId());
        }

        values.put("customFieldId", customFieldValue.getCustomFieldId());
        // Stored as the enum's integer identifier and turned back into the enum by
        // parseByIdentifier in readFromCursor.
        values.put("entityType", customFieldValue.getEntityType().getIdentifier());
        values.put("entityId", customFieldValue.getRecordId());
        values.put("customEntityId", customFieldValue.getCustomEntityId());
        values.put("internalValue", customFieldValue.getInternalValue());
        values.put("externalValue", customFieldValue.getExternalValue());
        values.put("centralId", customFieldValue.getCentralId());
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(CustomFieldValue customFieldValue) {
        // Two values are the same row when their centralId matches, which agrees with getKeyField.
        return new Criteria("centralId", customFieldValue.getCentralId());
    }

    @Override
    protected String[] getOrderByCollumnNames() {
        // Sorts by centralId first, and by externalValue only among rows that share a centralId.
        return new String[]{"centralId", "externalValue"};
    }

    @Override
    protected CustomFieldValue readFromCursor(Cursor cursor) {
        CustomFieldValue customFieldValue = new CustomFieldValue();

        // Each column is checked before reading so a cursor holding only some columns, such as the
        // three chosen in retrieveCustomFieldIdAndEntityIdAndCentralId, can be read; fields with
        // no column keep the object's defaults.
        if (isColumnOnCursor(cursor, "id"))
            customFieldValue.setId(cursor.getLong(cursor.getColumnIndex("id")));

        if (isColumnOnCursor(cursor, "customFieldId"))
            customFieldValue.setCustomFieldId(cursor.getLong(cursor.getColumnIndex("customFieldId")));

        if (isColumnOnCursor(cursor, "entityType"))
            customFieldValue.setEntityType(CustomFieldEntityType.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("entityType"))));

        if (isColumnOnCursor(cursor, "entityId"))
            customFieldValue.setRecordId(cursor.getLong(cursor.getColumnIndex("entityId")));

        if (isColumnOnCursor(cursor, "customEntityId"))
            customFieldValue.setCustomEntityId(cursor.getLong(cursor.getColumnIndex("customEntityId")));

        if (isColumnOnCursor(cursor, "internalValue"))
            customFieldValue.setInternalValue(cursor.getString(cursor.getColumnIndex("internalValue")));

        if (isColumnOnCursor(cursor, "externalValue"))
            customFieldValue.setExternalValue(cursor.getString(cursor.getColumnIndex("externalValue")));

        if (isColumnOnCursor(cursor, "centralId"))
            customFieldValue.setCentralId(cursor.getLong(cursor.getColumnIndex("centralId")));

        return customFieldValue;
    }

    /**
     * Retrieves values by entity (record) id and custom field id
     */
    public DataResult<CustomFieldValue> retrieveByRecordIdAndCustomFieldId(long entityId, long customFieldId) {
        // Matches only rows where both the record and the custom field agree, so it can return
        // several values for one field on one record.
        return retrieve(new Criteria("entityId", entityId).and("customFieldId", customFieldId));
    }

    public DataResult<CustomFieldValue> deleteByEntityTypeAndId(CustomFieldEntityType entityType, long entityId) {
        return delete(new Criteria("entityType", entityType.getIdentifier()).and("entityId", entityId));
    }

    public DataResult<CustomFieldValue> deleteByCustomEntity(CustomEntity customEntity) {
        return delete(new Criteria("customEntityId", customEntity.getId()));
    }

    public DataResult<CustomFieldValue> deleteByEntityType(CustomFieldEntityType entityType) {
        return delete(new Criteria("entityType", entityType.getIdentifier()));
    }

    public DataResult<CustomFieldValue> deleteValuesFromUnknowItems() {
        // Removes only ITEM values whose record no longer exists in ITEM; values of other entity
        // types are never touched.
        return delete(createCriteriaToSelectValuesFromUnknowItems());
    }

    public DataResult<CustomFieldValue> retrieveCustomFieldIdAndEntityIdAndCentralId() {
        StringBuilder builder = new StringBuilder();
        // Raw SQL returns only three columns; every other field of the returned objects is left
        // unset.
        builder.append("select CUSTOMFIELDVALUE.customFieldId, ");
        builder.append("CUSTOMFIELDVALUE.entityId, ");
        builder.append("CUSTOMFIELDVALUE.centralId ");
        builder.append("from customFieldValue");

        return doQueryBySQL(builder.toString());
    }

    public DataResult<CustomFieldValue> updateByCustomFieldIdAndRecordId(CustomFieldValue customFieldValue) {
        // The match criteria come from the value itself, so rows with the same custom field and
        // record are rewritten with its contents.
        return update(customFieldValue, new Criteria("customFieldId", customFieldValue.getCustomFieldId()).and("entityId", customFieldValue.getRecordId()));
    }

    private Criteria createCriteriaToSelectValuesFromUnknowItems() {
        // A raw SQL fragment used as a condition: it holds for a value whose entityId has no row
        // in ITEM. Example: a value with entityId 42 matches when no ITEM has id 42.
        Criteria criteria = new Criteria("not exists (select ITEM.id from ITEM where CUSTOMFIELDVALUE.entityId = ITEM.id)");

        // Limits the orphan check to ITEM values, since entityId refers to ITEM ids only for that
        // type.
        return criteria.and("entityType", CustomFieldEntityType.ITEM.getIdentifier());
    }

    @Override
    public String getKeyField() {
        return "centralId";
    }

    public DataResult<CustomFieldValue> deleteByCustomFieldIdAndRecordId(long customFieldId, long recordId) {
        return delete(new Criteria("customFieldId", customFieldId).and("entityId", recordId));
    }

    public DataResult<CustomFieldValue> deleteByEntityTypeAndRecordIdIn(CustomFieldEntityType customFieldEntityType, Set<Long> recordIds) {
        // Deletes values of one entity type whose record id is in the given set, using an "in"
        // condition over the set.
        return delete(new Criteria("entityType", customFieldEntityType.getIdentifier()).and("entityId", "in", recordIds));
    }

    public DataResult<CustomFieldValue> deleteByCustomFieldIdIn(Set<Long> customFieldIds) {
        // Removes every value that belongs to any of the given custom fields, whatever the record
        // or entity type.
        return delete(new Criteria("customFieldId", "in", customFieldIds));
    }
}
