/*
 * Resolves the formula token "P" to a value about a person. With only a field id it asks the
 * person attribute retriever, and with a relationship field id it reads a related custom field
 * from the database through CustomFieldManager. calculateValue stores a readable text for
 * getOperandDescription, then applies the optional substring range parsed from the field id. The
 * retriever is created lazily from the context and task execution manager, or set from outside.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.person;

import com.cyvavik.umovandroid.expressions.PersonAttributeRetriever;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.util.CustomFieldManager;
import com.cyvavik.umovandroid.lib.util.StringUtils;

import java.util.Arrays;
import java.util.List;

@FormulaOperandToken("P")
public class PersonOperand extends Operand {
    /**
     * Argument 0; it may end in a substring range, which is stripped before the lookup and applied
     * to the result afterwards.
     */
    @FormulaOperandArg(0)
    private String fieldId;
    /**
     * Argument 1; null means a direct person field, otherwise it names the answer field whose
     * relationship id drives the database read.
     */
    @FormulaOperandArg(1)
    private String fieldIdForRelationship;

    private PersonAttributeRetriever personAttributeRetriever;

    @Override
    public String getOperandDescription() {
        // A null text means calculateValue has not run yet, so getValue is called to fill it
        // before returning.
        if(this.text == null)
            getValue();
        return this.text;
    }

    @Override
    public ExpressionValue calculateValue() {
        // The (null, "") default is returned when the relationship lookup throws.
        ExpressionValue expressionValue = new ExpressionValue(null, "");

        String[] fieldIdStartAndEndSubstringIndexes = getAttributeIdStartAndEndSubstringIndexes(this.getFieldId());
        String fieldId = fieldIdStartAndEndSubstringIndexes[0];
        PersonAttributeRetriever personAttributeRetriever = getPersonAttributeRetriever();
        if (getFieldIdForRelationship() == null)
            expressionValue = personAttributeRetriever.getPersonFieldValue(fieldId);
        else {
            try {
                // Unlike the location operand there is no current-task check, and any exception
                // is printed and leaves the empty default (null, "").
                String relationshipId = super.getAnswerFieldIdRelationship(getFieldIdForRelationship());
                // An empty relationship id stops the database read and becomes the value's second
                // argument.
                if (StringUtils.isEmpty(relationshipId))
                    expressionValue = new ExpressionValue(null, relationshipId);
                else {
                    expressionValue = new CustomFieldManager().getCustomFieldValueWithRelationshipFromDatabase(personAttributeRetriever.getCustomFields(),
                        fieldId,
                        relationshipId, getTaskExecutionManager());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Unlike the location and task operands, there is no prefix: the text is just the field
        // description, and " (description)" is added only when the description is non-blank after
        // trimming.
        this.text = expressionValue.getFieldDescription();
        if(expressionValue.getDescription() != null && expressionValue.getDescription().trim().length() > 0)
            this.text+=" ("+expressionValue.getDescription()+")";

        doSubstringOnValue(expressionValue, fieldIdStartAndEndSubstringIndexes);
        return expressionValue;
    }

    @Override
    public List<Long> getReferencedFieldIds() {
        // A "$..." or null relationship argument yields null. A numeric one such as "7" yields
        // [7]. Non-numeric text throws NumberFormatException.
        if(getFieldIdForRelationship() != null && !getFieldIdForRelationship().startsWith("$"))
            return Arrays.asList(new Long(Long.parseLong(getFieldIdForRelationship())));
        return null;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldIdForRelationship() {
        return fieldIdForRelationship;
    }

    public void setFieldIdForRelationship(String colocarFieldIdForRelationship) {
        this.fieldIdForRelationship = colocarFieldIdForRelationship;
    }


    public PersonAttributeRetriever getPersonAttributeRetriever() {
        // Lazy creation lets a test or caller inject a retriever through the setter first.
        if(this.personAttributeRetriever == null)
            this.personAttributeRetriever = new PersonAttributeRetriever(getContext(), getTaskExecutionManager());
        return personAttributeRetriever;
    }

    public void setPersonAttributeRetriever(PersonAttributeRetriever personAttributeRetriever) {
        this.personAttributeRetriever = personAttributeRetriever;
    }
}
