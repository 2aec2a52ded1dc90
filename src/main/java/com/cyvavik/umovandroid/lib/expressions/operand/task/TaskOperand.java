/*
 * Resolves the formula token "T" to a value about the current task. With only an attribute name it
 * asks the task attribute retriever for the current task's field, and with a relationship field id
 * it reads a related custom field from the database. calculateValue stores a text prefixed with
 * the task description for getOperandDescription, then applies the optional substring range parsed
 * from the attribute name. The retriever is lazily created or injected through its setter.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.task;

import com.cyvavik.umovandroid.expressions.TaskAttributeRetriever;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.util.CustomFieldManager;
import com.cyvavik.umovandroid.lib.util.StringUtils;

import java.util.Arrays;
import java.util.List;

@FormulaOperandToken("T")
public class TaskOperand extends Operand {
    public static final String TASK_FIELD1 = "1";
    public static final String TASK_FIELD2 = "2";
    public static final String TASK_FIELD3 = "3";
    public static final String TASK_FIELD4 = "4";
    public static final String TASK_FIELD5 = "5";
    public static final String TASK_FIELD6 = "6";
    public static final String TASK_FIELD7 = "7";
    public static final String TASK_FIELD8 = "8";
    public static final String TASK_FIELD9 = "9";
    public static final String TASK_FIELD10 = "10";

    /**
     * Argument 0; may include a substring range that calculateValue separates out and applies at
     * the end.
     */
    @FormulaOperandArg(0)
    private String attributeName;
    /**
     * Argument 1; null selects the current task's own field, otherwise it is resolved through
     * getAnswerFieldIdRelationship.
     */
    @FormulaOperandArg(1)
    private String fieldIdForRelationship;

    private TaskAttributeRetriever taskAttributeRetriever;

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getFieldIdForRelationship() {
        return fieldIdForRelationship;
    }

    public void setFieldIdForRelationship(String fieldIdForRelationship) {
        this.fieldIdForRelationship = fieldIdForRelationship;
    }

    @Override
    public String getOperandDescription() {
        // text stays null until calculateValue runs, so getValue is called to compute it first.
        if(this.text == null)
            getValue();
        return this.text;
    }

    @Override
    public ExpressionValue calculateValue() {
        // This default is returned if the relationship branch throws, since the exception is only
        // printed.
        ExpressionValue expressionValue = new ExpressionValue(null, "");
        String[] attributeNameStartAndEndSubstringIndexes = getAttributeIdStartAndEndSubstringIndexes(this.attributeName);
        String attributeName = attributeNameStartAndEndSubstringIndexes[0];
        TaskAttributeRetriever taskAttributeRetriever = getTaskAttributeRetriever();
        if(getFieldIdForRelationship() == null)
            expressionValue = taskAttributeRetriever.getCurrentTaskFieldValue(attributeName);
        else {
            try {
                String relationshipId = super.getAnswerFieldIdRelationship(fieldIdForRelationship);
                // Unlike the location operand, there is no cadastre check and no current-task
                // check before the database read. An empty relationship id simply becomes the
                // value's second argument.
                if(StringUtils.isEmpty(relationshipId))
                    expressionValue = new ExpressionValue(null, relationshipId);
                else
                    expressionValue = new CustomFieldManager().getCustomFieldValueWithRelationshipFromDatabase(taskAttributeRetriever.getCustomFields(),
                                                                                                               attributeName,
                                                                                                               relationshipId, getTaskExecutionManager());
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // The text takes the form "<task description> - <field description>", built from the value
        // before doSubstringOnValue trims it.
        this.text = taskAttributeRetriever.getCurrentTaskDescription()+" - "+expressionValue.getFieldDescription();
        // Here the description is not trimmed, so a description of only spaces still appends " (
        // )".
        if(expressionValue.getDescription() != null && expressionValue.getDescription().length() > 0)
            this.text+=" ("+expressionValue.getDescription()+")";

        doSubstringOnValue(expressionValue, attributeNameStartAndEndSubstringIndexes);
        return expressionValue;
    }

    @Override
    public List<Long> getReferencedFieldIds() {
        // Relationship ids starting with "$" are not field ids and give null. Numeric text such as
        // "15" gives [15]. Other text makes Long.parseLong throw NumberFormatException.
        if(getFieldIdForRelationship() != null && !getFieldIdForRelationship().startsWith("$"))
            return Arrays.asList(Long.parseLong(getFieldIdForRelationship()));
        return null;
    }


    public TaskAttributeRetriever getTaskAttributeRetriever() {
        // Created on demand from the context and task execution manager, so those must be
        // available by the first call unless a retriever was set.
        if(this.taskAttributeRetriever == null)
            this.taskAttributeRetriever = new TaskAttributeRetriever(getContext(), getTaskExecutionManager());
        return taskAttributeRetriever;
    }

    public void setTaskAttributeRetriever(TaskAttributeRetriever taskAttributeRetriever) {
        this.taskAttributeRetriever = taskAttributeRetriever;
    }
}
