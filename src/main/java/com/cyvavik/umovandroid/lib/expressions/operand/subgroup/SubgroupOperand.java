/*
 * Resolves the formula token "S" to the description or alternative id of the item group that the
 * current item belongs to. It finds the item through the task execution manager, loads its group
 * with ItemGroupService, and picks the field named by argument 0. Like the other operands, it
 * records a display text and applies an optional substring range. It never reports referenced
 * field ids.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.subgroup;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.service.ItemGroupService;
import com.cyvavik.umovandroid.service.SystemParametersService;

import java.util.List;

@FormulaOperandToken("S")
public class SubgroupOperand extends Operand {
    /**
     * The only two field names the switch recognises; any other name yields an empty value.
     */
    private static final String DESCRIPTION_FIELD = "description";
    private static final String ALTERNATIVE_IDENTIFIER_FIELD = "alternativeId";
    @FormulaOperandArg(0)
    private String fieldId;

    @Override
    public String getOperandDescription() {
        if(this.text == null)
            getValue();
        return this.text;
    }

    @Override
    public ExpressionValue calculateValue() {

        ExpressionValue expressionValue;
        // The array holds the field id without its substring range, followed by the start and
        // end substring indexes; the switch below compares that field id.
        String[] fieldIdStartAndEndSubstringIndexes = getAttributeIdStartAndEndSubstringIndexes(this.getFieldId());

        Item currentItem = getTaskExecutionManager().getCurrentItem();
        // If there is no current item, or it is the system's default item, the item used for
        // expression evaluation is taken instead.
        if (currentItem == null || (currentItem.getId() == new SystemParametersService(this.getContext()).getSystemParameters().getDefaultItemId()))
            currentItem = getTaskExecutionManager().getCurrentItemForExpression();

        // With no item even after the fallback, the result is an empty value rather than an error.
        if(currentItem == null)
            expressionValue = new ExpressionValue("");
        else{
            ItemGroup itemGroup = new ItemGroupService(this.getContext()).retrieveById(currentItem.getItemGroupId());
            // An item whose group id finds no group also gives an empty value.
            if(itemGroup == null)
                expressionValue = new ExpressionValue("");
            else{
                // The comparison is exact and case-sensitive: "description" matches, "Description"
                // falls to the default.
                switch (fieldIdStartAndEndSubstringIndexes[0]){
                    case DESCRIPTION_FIELD:
                        expressionValue = new ExpressionValue(itemGroup.getDescription());
                        break;
                    case ALTERNATIVE_IDENTIFIER_FIELD:
                        expressionValue = new ExpressionValue(itemGroup.getAlternativeId());
                        break;
                    default:
                        expressionValue = new ExpressionValue("");
                }
            }
        }

        // The text is composed before the substring step, so it reflects the whole group field.
        this.text = expressionValue.getFieldDescription();
        if(expressionValue.getDescription() != null && expressionValue.getDescription().trim().length() > 0)
            this.text+=" ("+expressionValue.getDescription()+")";

        doSubstringOnValue(expressionValue, fieldIdStartAndEndSubstringIndexes);
        return expressionValue;
    }

    @Override
    public List<Long> getReferencedFieldIds() {
        // A subgroup value depends on no form field, so no ids are reported.
        return null;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

}
