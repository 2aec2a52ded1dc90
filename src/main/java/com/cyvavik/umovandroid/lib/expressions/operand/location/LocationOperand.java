/*
 * Resolves the formula token "L" to a value about the current location: with only an attribute
 * name it asks the location attribute retriever, and with a relationship field id it reads a
 * related custom field from the database. calculateValue also fills the shared text field, which
 * getOperandDescription returns, and applies the optional substring range last. The retriever is
 * built lazily unless one is injected first.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.location;

import com.cyvavik.umovandroid.expressions.LocationAttributeRetriever;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.util.CustomFieldManager;
import com.cyvavik.umovandroid.lib.util.StringUtils;

import java.util.Arrays;
import java.util.List;

@FormulaOperandToken("L")
public class LocationOperand extends Operand {
    /**
     * Argument 0; it may carry a substring range, which calculateValue splits off before any
     * lookup.
     */
    @FormulaOperandArg(0)
    private String attributeName;
    /**
     * Argument 1; when null, the attribute comes from the current location, otherwise it is turned
     * into a relationship id for the database read.
     */
    @FormulaOperandArg(1)
    private String fieldIdForRelationship;

    private LocationAttributeRetriever locationAttributeRetriever;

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
        // In this class text is assigned only in calculateValue, so a null text means the value is
        // not computed yet and getValue is called first.
        if(this.text == null)
            getValue();
        return this.text;
    }

    @Override
    public ExpressionValue calculateValue() {
        // This default survives when the relationship branch does nothing: a cadastre attribute,
        // no current task, or a caught exception.
        ExpressionValue expressionValue = new ExpressionValue(null, "");
        String[] attributeNameStartAndEndSubstringIndexes = getAttributeIdStartAndEndSubstringIndexes(this.attributeName);
        String attributeName = attributeNameStartAndEndSubstringIndexes[0];
        LocationAttributeRetriever locationAttributeRetriever = getLocationAttributeRetriever();
        if(getFieldIdForRelationship() == null)
            expressionValue = locationAttributeRetriever.getCurrentLocationAttribute(attributeName);
        else {
            try {
                if (!locationAttributeRetriever.isCadastreField(attributeName)) {

                    String relationshipId = super.getAnswerFieldIdRelationship(fieldIdForRelationship);
                    // An empty relationship id skips the database read and is carried as the
                    // value's second argument.
                    if (StringUtils.isEmpty(relationshipId))
                        expressionValue = new ExpressionValue(null, relationshipId);
                    else if (locationAttributeRetriever.thereIsCurrentTask())
                        expressionValue = new CustomFieldManager().getCustomFieldValueWithRelationshipFromDatabase(locationAttributeRetriever.getCustomFields(),
                                attributeName,
                                relationshipId, getTaskExecutionManager());
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // The text is built before doSubstringOnValue runs, so it shows the looked-up value,
        // shaped as "<location> - <field> (<description>)".
        this.text = locationAttributeRetriever.getCurrentLocationDescription()+" - "+expressionValue.getFieldDescription();
        if(expressionValue.getDescription() != null && expressionValue.getDescription().length() > 0)
            this.text+=" ("+expressionValue.getDescription()+")";

        doSubstringOnValue(expressionValue, attributeNameStartAndEndSubstringIndexes);
        return expressionValue;
    }

    @Override
    public List<Long> getReferencedFieldIds() {
        // Only a numeric relationship id counts as referenced: "42" gives [42], while null or
        // "$..." gives null. Any other text makes Long.parseLong throw NumberFormatException.
        if(getFieldIdForRelationship() != null && !getFieldIdForRelationship().startsWith("$"))
            return Arrays.asList(Long.parseLong(getFieldIdForRelationship()));
        return null;
    }

    public LocationAttributeRetriever getLocationAttributeRetriever() {
        // Built on first use, so a retriever passed to the setter beforehand is kept.
        if(this.locationAttributeRetriever == null)
            this.locationAttributeRetriever = new LocationAttributeRetriever(getContext(), getTaskExecutionManager());
        return locationAttributeRetriever;
    }

    public void setLocationAttributeRetriever(LocationAttributeRetriever locationAttributeRetriever) {
        this.locationAttributeRetriever = locationAttributeRetriever;
    }

}
