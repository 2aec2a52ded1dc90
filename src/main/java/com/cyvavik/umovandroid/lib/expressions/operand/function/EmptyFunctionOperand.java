package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;

import java.util.List;

/**
 * Yields a valid empty value, to compare a field with "nothing answered" or to clear a field.
 */
@FormulaOperandFirstArgFilter("EMPTY")
@FormulaOperandToken("M")
public class EmptyFunctionOperand extends Operand {

	@Override
	public ExpressionValue calculateValue() {
		return new ExpressionValue("");
	}

	@Override
	public String getOperandDescription() {
		return getMessage("expr.macro.empty", null);
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		return null;
	}
}
