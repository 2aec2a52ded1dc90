/*
 * Counts the selected list elements of the field named by argument 1 and returns that count as
 * text. It also stores the count as the inherited description text.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;

import java.util.Arrays;
import java.util.List;

@FormulaOperandFirstArgFilter("COUNT_SELECTED_LIST_ELEMENTS")
@FormulaOperandToken("M")
public class CountSelectedListElementsFunctionOperand extends Operand {

	/**
	 * Id of the field whose selected elements are counted; it is also the single id reported as
	 * referenced.
	 */
	@FormulaOperandArg(1)
	public long fieldId;
	

	public long getFieldId() {
		return fieldId;
	}

	public void setFieldId(long fieldId) {
		this.fieldId = fieldId;
	}

	@Override
	public ExpressionValue calculateValue() {
		// The count is kept in text as well, so the description shows the same number as the
		// value, e.g. "3".
		text = String.valueOf(getActivityFieldManipulator().getCountSelectedListElements(fieldId));
		return new ExpressionValue(text);
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		return Arrays.asList(fieldId);
	}

	@Override
	public String getOperandDescription() {
		// When nothing has been computed yet, evaluation is triggered first so that text is
		// filled.
		if (text == null) {
			getValue();
		}

		return text; 
	}
	
}
