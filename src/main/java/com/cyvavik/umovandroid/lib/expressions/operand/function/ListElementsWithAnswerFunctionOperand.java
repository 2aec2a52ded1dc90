package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.expressions.ActivityFieldManipulator;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;

import java.util.Arrays;
import java.util.List;

/**
 * Yields a list field's elements together with their answers, as the field formats them, instead
 * of the plain selected value.
 */
@FormulaOperandFirstArgFilter("LIST_ELEMENTS_WITH_ANSWER")
@FormulaOperandToken("M")
public class ListElementsWithAnswerFunctionOperand extends Operand {

	@FormulaOperandArg(1)
	public long fieldId;

	@Override
	public ExpressionValue calculateValue() {
		ActivityFieldManipulator manipulator = getActivityFieldManipulator();
		// The manipulator may be shared with the controller, so the previous mode is restored.
		boolean previousMode = manipulator.isMustReturnFormattedListElementsWithAnswerAsValue();
		try {
			manipulator.setMustReturnFormattedListElementsWithAnswerAsValue(true);
			text = manipulator.getFieldDescription(fieldId);
			return manipulator.getFieldValue(fieldId, false);
		} catch (Exception e) {
			return new ExpressionValue("");
		} finally {
			manipulator.setMustReturnFormattedListElementsWithAnswerAsValue(previousMode);
		}
	}

	@Override
	public String getOperandDescription() {
		if (text == null || text.length() == 0) {
			getValue();
		}
		return text;
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		return Arrays.asList(fieldId);
	}
}
