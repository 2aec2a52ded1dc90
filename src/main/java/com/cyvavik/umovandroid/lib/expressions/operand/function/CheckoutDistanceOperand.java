/*
 * Macro operand that reports the distance held in the current task's check-in/check-out row, found
 * with the lookup helper shared with CheckinStartTimeOperand.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.model.CheckInCheckOutData;

import java.math.BigDecimal;
import java.util.List;

/**
 * Yields the distance accumulated since the check-in of the current task, or "" when the task
 * has no check-in data.
 */
@FormulaOperandFirstArgFilter("CHECKOUT_DISTANCE")
@FormulaOperandToken("M")
public class CheckoutDistanceOperand extends Operand {

	@Override
	public ExpressionValue calculateValue() {
		// Null when there is no task execution manager, no current task, or no stored row for that
		// task.
		CheckInCheckOutData data = CheckinStartTimeOperand.retrieveCheckInCheckOutData(this);
		if (data == null) {
			return new ExpressionValue("");
		}
		// toPlainString writes the number without exponent notation, so a very large or very small
		// distance reads as plain digits.
		return new ExpressionValue(BigDecimal.valueOf(data.getDistance()).toPlainString());
	}

	@Override
	public String getOperandDescription() {
		return getMessage("expr.macro.checkoutDistance", null);
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		return null;
	}
}
