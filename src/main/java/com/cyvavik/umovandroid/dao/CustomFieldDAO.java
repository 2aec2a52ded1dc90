/*
 * Maps custom field definitions between the CUSTOMFIELD table and CustomField objects, and looks
 * them up by central id, owner entity type, structural function and search flags. Enum-like
 * properties are stored as their identifiers and rebuilt with parseByIdentifier. Boolean
 * properties are read back from int columns. Records are matched and keyed by centralId, and
 * displayOrder is the ordering column.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.type.CustomFieldFunctionType;
import com.cyvavik.umovandroid.lib.type.CustomFieldStructuralFunctionType;
import com.cyvavik.umovandroid.lib.type.CustomFieldSubType;
import com.cyvavik.umovandroid.lib.vo.CustomEntity;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.model.DataResult;

import java.util.Arrays;

public class CustomFieldDAO extends DAO<CustomField>
{

    public CustomFieldDAO(Context ctx)
    {
        super("CUSTOMFIELD", ctx);
    }

    /**
     * Each boolean property is true only when its stored int is exactly 1.
     */
    @Override
    protected CustomField readFromCursor(Cursor cursor)
    {
        CustomField customField = new CustomField();
        customField.setCentralId(cursor.getLong(cursor.getColumnIndex("centralId")));
        customField.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        customField.setType(cursor.getString(cursor.getColumnIndex("type")));
        customField.setAllowedToView(cursor.getInt(cursor.getColumnIndex("allowedToView")) == 1);
        // Owner type, structural function, function and sub type are rebuilt from stored
        // identifiers; entityRelationship is stored as an int and the other three as strings.
        customField.setOwnerEntityType(CustomFieldEntityType.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("entityRelationship"))));
        customField.setCustomEntityId(cursor.getLong(cursor.getColumnIndex("customEntityId")));
        customField.setDisplayOrder(cursor.getInt(cursor.getColumnIndex("displayOrder")));
        customField.setInternalListField(cursor.getString(cursor.getColumnIndex("internalListField")));
        customField.setExternalListField(cursor.getString(cursor.getColumnIndex("externalListField")));
        customField.setDefaultValue(cursor.getString(cursor.getColumnIndex("defaultValue")));
        customField.setAlternativeId(cursor.getString(cursor.getColumnIndex("alternativeId")));
        customField.setMandatory(cursor.getInt(cursor.getColumnIndex("mandatory")) == 1);
        customField.setSize(cursor.getInt(cursor.getColumnIndex("size")));
        customField.setStructural(cursor.getInt(cursor.getColumnIndex("structural")) == 1);
        customField.setStructuralFunction(CustomFieldStructuralFunctionType.parseByIdentifier(cursor.getString(cursor.getColumnIndex("structuralFunction"))));
        customField.setFunction(CustomFieldFunctionType.parseByIdentifier(cursor.getString(cursor.getColumnIndex("function"))));
        customField.setActive(cursor.getInt(cursor.getColumnIndex("active")) == 1);
        customField.setEditable(cursor.getInt(cursor.getColumnIndex("editable")) == 1);
        customField.setSubType(CustomFieldSubType.parseByIdentifier(cursor.getString(cursor.getColumnIndex("subType"))));
        customField.setShowAsSearchCriteria(cursor.getInt(cursor.getColumnIndex("showAsSearchCriteria")) == 1);
        return customField;
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(CustomField objectToCompare)
    {
        return new Criteria("centralId", objectToCompare.getCentralId());
    }

    /**
     * Booleans are put as Boolean values, which readFromCursor reads back as ints compared with 1.
     * Owner type, structural function, function and sub type must be non-null, because
     * getIdentifier is called on each of them.
     */
    @Override
    protected void setContentValuesToCreateOrUpdate(CustomField customField, ContentValues values)
    {
        values.put("centralId", customField.getCentralId());
        values.put("description", customField.getDescription());
        values.put("type", customField.getType());
        values.put("allowedToView", customField.isAllowedToView());
        values.put("entityRelationship", customField.getOwnerEntityType().getIdentifier());
        values.put("customEntityId", customField.getCustomEntityId());
        values.put("displayOrder", customField.getDisplayOrder());
        values.put("internalListField", customField.getInternalListField());
        values.put("externalListField", customField.getExternalListField());
        values.put("defaultValue", customField.getDefaultValue());
        values.put("alternativeId", customField.getAlternativeId());
        values.put("mandatory", customField.isMandatory());
        values.put("size", customField.getSize());
        values.put("structural", customField.isStructural());
        values.put("structuralFunction", customField.getStructuralFunction().getIdentifier());
        values.put("function", customField.getFunction().getIdentifier());
        values.put("active", customField.isActive());
        values.put("editable", customField.isEditable());
        values.put("subType", customField.getSubType().getIdentifier());
        values.put("showAsSearchCriteria", customField.isShowAsSearchCriteria());
    }

    @Override
    protected String[] getOrderByCollumnNames()
    {
        return new String[] { "displayOrder" };
    }

    public DataResult<CustomField> retrieveByEntityRelationship(CustomFieldEntityType entityRelationship)
    {
        return retrieve(new Criteria("entityRelationship", entityRelationship.getIdentifier()));
    }

    public DataResult<CustomField> retrieveByCentralId(long centralId)
    {
        return retrieve(new Criteria("centralId", centralId));
    }

    /**
     * Adds structural = true and structuralFunction = ITEM_MIX to the owner-type filter.
     */
    public DataResult<CustomField> retrieveStructuralAndStructuralItemMixFunction(CustomFieldEntityType entityRelationship)
    {
        return retrieve(new Criteria("entityRelationship", entityRelationship.getIdentifier()).and("structural", true).and(
                "structuralFunction", CustomFieldStructuralFunctionType.ITEM_MIX.getIdentifier()));
    }

    public DataResult<CustomField> deleteByCustomEntity(CustomEntity customEntity)
    {
        return delete(new Criteria("customEntityId", customEntity.getId()));
    }

    /**
     * Both delete overrides only call the base class; the Criteria variant stays protected, so
     * outside callers delete through deleteByCustomEntity or by object.
     */
    @Override
    public DataResult<CustomField> delete(CustomField customField)
    {
        return super.delete(customField);
    }

    @Override
    protected DataResult<CustomField> delete(Criteria criteria)
    {
        return super.delete(criteria);
    }

    /**
     * Unlike retrieveStructuralAndStructuralItemMixFunction, this does not test the structural
     * flag; it matches only owner type and the given function.
     */
    public DataResult<CustomField> retrieveStructuralCustomField(CustomFieldEntityType entityRelationship, CustomFieldStructuralFunctionType customFieldStructuralFunctionType)
    {
        return retrieve(new Criteria("entityRelationship", entityRelationship.getIdentifier()).and("structuralFunction", customFieldStructuralFunctionType.getIdentifier()));
    }

    /**
     * Item-owned fields that may be viewed and whose type is not M; allowedToView is compared with
     * 1, in line with how booleans are read.
     */
    public DataResult<CustomField> retrieveByEntityTypeItemAndAlowedToViewTrue()
    {
        return retrieve(new Criteria("entityRelationship", CustomFieldEntityType.ITEM.getIdentifier()).and("allowedToView", 1).and(
                "type", "not in", Arrays.asList(new String[] { "M" })));
    }

    public DataResult<CustomField> retrieveCustomFieldsFromTaskAndLocationUsedAsCriteriaOnSearch()
    {
        // The two entityRelationship tests are nested in their own Criteria and combined with or.
        // The showAsSearchCriteria = 1 and type not in (M) conditions are added to that group with
        // and.
        return retrieve(new Criteria(new Criteria("entityRelationship", CustomFieldEntityType.TASK.getIdentifier()).or(new Criteria("entityRelationship",
                CustomFieldEntityType.LOCATION.getIdentifier()))).and("showAsSearchCriteria", 1).and("type", "not in",
                Arrays.asList(new String[] { "M" })));
    }

    /**
     * Returns false when no field has this central id. Otherwise it returns true only for a
     * positive customEntityId, so 0 or a negative value counts as no link.
     */
    public boolean isCustomFieldWithCustomEntityRelationship(long customFieldId)
    {
        CustomField customField = this.retrieveByCentralId(customFieldId).getFirstElementFromQueryResult();
        if (customField == null)
            return false;
        else
            return customField.getCustomEntityId() > 0;
    }

    /**
     * Counts rows with this centralId and owner type. The result is true only for exactly one row,
     * so both none and duplicates give false.
     */
    public boolean isCustomFieldFromEntityType(long customFieldId, CustomFieldEntityType entityType)
    {
        return getRecordsCount(new Criteria("centralId", customFieldId).and("entityRelationship", entityType.getIdentifier())) == 1;
    }

    /**
     * Reports centralId as the key column, the same column getDefaultCriteriaToCompare matches on.
     */
    @Override
    public String getKeyField()
    {
        return "centralId";
    }
}
