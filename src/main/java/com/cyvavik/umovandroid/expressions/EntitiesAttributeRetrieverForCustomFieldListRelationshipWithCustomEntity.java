/*
 * Resolves a custom field, given by its central id, to the custom entity entries that its stored
 * values point at, for use in expressions. getValue parses the id and loads the field. Only for
 * list fields linked to a custom entity does it load the field's values, treat each internal value
 * as an entry id, and fetch that entry. getExpressionValue turns the entries into a list value
 * marked as coming from a custom entity. Every failure path returns an empty-text value instead of
 * throwing.
 */
package com.cyvavik.umovandroid.expressions;

import android.content.Context;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.vo.CustomEntityEntry;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.service.CustomEntityEntryService;
import com.cyvavik.umovandroid.service.CustomFieldService;
import com.cyvavik.umovandroid.service.CustomFieldValueService;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class EntitiesAttributeRetrieverForCustomFieldListRelationshipWithCustomEntity {


    private CustomFieldService customFieldService;
    private CustomEntityEntryService customEntityEntryService;
    private CustomFieldValueService customFieldValueService;
    private TaskExecutionManager taskExecutionManager;

    public EntitiesAttributeRetrieverForCustomFieldListRelationshipWithCustomEntity(
            Context context, TaskExecutionManager taskExecutionManager) {
        this.customFieldService = new CustomFieldService(context);
        this.customFieldValueService = new CustomFieldValueService(context);
        this.customEntityEntryService = new CustomEntityEntryService(context);
        this.taskExecutionManager = taskExecutionManager;
    }

    /**
     * For example, "12" loads the field with central id 12, while "abc" fails to parse and gives
     * an empty value.
     */
    public ExpressionValue getValue(String id) {
        long centralId;


        try {
            centralId = Long.parseLong(id);
        } catch (Exception e) {
            return new ExpressionValue("");
        }

        CustomField field = this.customFieldService.retrieveByCentralId(centralId);

        if (field == null) {
            return new ExpressionValue("");
        }

        // Only fields of type "L" with a positive custom entity id reference entries. Any other
        // field gives an empty value.
        if (field.getType().equals("L") && field.getCustomEntityId() > 0) {
            DataResult<CustomFieldValue> result = customFieldValueService.retrieveByCustomField(field, this.taskExecutionManager);
            if (result.isOkAndNotEmpty()) {
                List<CustomEntityEntry> values = new ArrayList();
                CustomEntityEntry entry = null;

                for (CustomFieldValue fieldValue : result.getQueryResult()) {
                    // Any exception while parsing a value or fetching its entry, such as an empty
                    // query result, discards the whole result and returns an empty value, not just
                    // that element. get(0) takes the first matching entry.
                    try {
                        long valueId = Long.parseLong(fieldValue.getInternalValue());
                        entry = new CustomEntityEntry();
                        entry.setId(valueId);
                        entry = customEntityEntryService.retrieve(entry).getQueryResult().get(0);
                        values.add(entry);
                    } catch (Exception e) {
                        return new ExpressionValue("");
                    }
                }

                return getExpressionValue(values);
            } else {
                return new ExpressionValue("");
            }
        } else {
            return new ExpressionValue("");
        }
    }


    /**
     * Each entry becomes a SimpleModel of alternative id, description and the id as text, in the
     * order the values were stored.
     */
    private ExpressionValue getExpressionValue(List<CustomEntityEntry> entries) {
        Vector<SimpleModel> list = new Vector<SimpleModel>();

        for (CustomEntityEntry entry : entries) {
            list.add(new SimpleModel(entry.getAlternativeId(), entry.getDescription(), String
                    .valueOf(entry.getId())));
        }

        ExpressionValue val = new ExpressionValue(list);
        val.setValueFromCustomEntity(true);
        return val;
    }
}
