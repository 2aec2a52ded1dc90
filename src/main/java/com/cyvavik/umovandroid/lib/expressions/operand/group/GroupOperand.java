/*
 * Resolves a property of the master group that owns the current item's group. calculateValue picks
 * the current item, or the expression item when there is none or it is the system default item,
 * then follows item to ItemGroup to MasterGroup through their services. fieldId selects
 * alternativeId or description, and each missing link or unknown attribute gives an empty string.
 * The readable text is built as a side effect and read back by getOperandDescription, and the
 * parts parsed from fieldId go to doSubstringOnValue last.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.group;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.service.ItemGroupService;
import com.cyvavik.umovandroid.service.MasterGroupService;
import com.cyvavik.umovandroid.service.SystemParametersService;

import java.util.List;

/**
 * Operand que retorna propriedades do grupo do item na qual o usuario está trabalhando.
 */
@FormulaOperandToken("G")
public class GroupOperand extends Operand {

    /**
     * Matched against the attribute id parsed from fieldId in calculateValue's switch.
     */
    private static final String ALTERNATIVE_IDENTIFIER_FIELD   = "alternativeId";

    private static final String DESCRIPTION_FIELD              = "description";

    /**
     * ID do atributo que se deseja usar (alternativeId ou description).
     */
    @FormulaOperandArg(0)
    private String              fieldId;

    @Override
    public String getOperandDescription() {
        // Only calculateValue assigns text here, so while it is still null getValue() is called
        // before returning it.
        if (text == null) {
            getValue();
        }
        return text;
    }

    @Override
    public ExpressionValue calculateValue() {
        ExpressionValue resultValue;

        // Parsed once: element 0 is the attribute id for the switch, and the whole array is passed
        // to doSubstringOnValue at the end.
        String[] attributeIdStartAndEndSubstringIndexes = getAttributeIdStartAndEndSubstringIndexes(getFieldId());

        Item currentItem = getTaskExecutionManager().getCurrentItem();
        // sem item atual ou com o item padrão, usa o item definido para a expressão
        if (currentItem == null || currentItem.getId() == new SystemParametersService(getContext()).getSystemParameters().getDefaultItemId()) {
            currentItem = getTaskExecutionManager().getCurrentItemForExpression();
        }
        // A missing item, item group or master group each ends in an empty-string value rather
        // than an exception.
        if (currentItem == null) {
            resultValue = new ExpressionValue("");
        } else {
            ItemGroupService itemGroupService = new ItemGroupService(getContext());
            ItemGroup itemGroup = itemGroupService.retrieveById(currentItem.getItemGroupId());

            if (itemGroup == null) {
                resultValue = new ExpressionValue("");
            } else {
                MasterGroupService masterGroupService = new MasterGroupService(getContext());
                MasterGroup masterGroup = masterGroupService.retrieveById(itemGroup.getMasterGroupId());

                if (masterGroup == null) {
                    resultValue = new ExpressionValue("");
                } else {
                    // The attribute id taken from fieldId must be non-null here, because a switch
                    // on a null String throws NullPointerException.
                    switch (attributeIdStartAndEndSubstringIndexes[0]) {
                        case ALTERNATIVE_IDENTIFIER_FIELD:
                            resultValue = new ExpressionValue(masterGroup.getAlternativeId());
                            break;
                        case DESCRIPTION_FIELD:
                            resultValue = new ExpressionValue(masterGroup.getDescription());
                            break;
                        // Any attribute id other than the two constants also gives an empty
                        // string.
                        default:
                            resultValue = new ExpressionValue("");
                            break;
                    }
                }
            }
        }

        // If getFieldDescription() returns "Name" and getDescription() returns "A1", text becomes
        // "Name (A1)"; a description of only spaces is trimmed to nothing and adds no parentheses.
        text = resultValue.getFieldDescription();
        if (resultValue.getDescription() != null && resultValue.getDescription().trim().length() > 0) {
            text = text + " (" + resultValue.getDescription() + ")";
        }

        // Runs after text is set, so the readable text is built before this call and this step
        // cannot change it.
        doSubstringOnValue(resultValue, attributeIdStartAndEndSubstringIndexes);
        return resultValue;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    @Override
    public List<Long> getReferencedFieldIds() {
        return null;
    }
}
