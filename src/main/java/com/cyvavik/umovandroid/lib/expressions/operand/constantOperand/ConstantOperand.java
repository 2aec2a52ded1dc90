/*
 * Returns the operand's literal argument as an expression value. The text is first split by the
 * inherited getAttributeIdStartAndEndSubstringIndexes, and the resulting pieces are then passed to
 * doSubstringOnValue to adjust the value.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.constantOperand;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;

import java.util.List;

/**
 * Operand that returns a constant.
 */
@FormulaOperandToken("")
public class ConstantOperand extends Operand {

	/**
	 * Operand argument 0, the literal text.
	 */
	@FormulaOperandArg(0)
	private String value;

	public void setValue(String value) {
		this.value = value;
	}

	public ConstantOperand() {
	}

	public ConstantOperand(String value) {
		this.setValue(value);
	}

	@Override
	public ExpressionValue calculateValue() {

		// Element 0 becomes the value's text, and the whole array is handed to doSubstringOnValue.
		String[] values = getAttributeIdStartAndEndSubstringIndexes(value);
		// This local shadows the field from here on.
		String value = values[0];

		ExpressionValue v = new ExpressionValue(value);

		doSubstringOnValue(v, values);

		return v;
	}

	@Override
	public String getOperandDescription() {
		return getValue().getDescription();
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		// A constant references no form fields.
		return null;
	}
}
