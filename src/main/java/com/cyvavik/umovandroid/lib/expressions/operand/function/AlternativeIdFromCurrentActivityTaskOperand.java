/*
 * Yields the alternative id of the activity task that the task execution manager reports as
 * current. It depends on no form field and has an empty description.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.model.ActivityTask;

import java.util.List;

@FormulaOperandFirstArgFilter(value=AlternativeIdFromCurrentActivityTaskOperand.ALTERNATIVE_ID)
@FormulaOperandToken("M")
public class AlternativeIdFromCurrentActivityTaskOperand extends Operand {

	/**
	 * The filter annotation above refers to this constant.
	 */
	public static final String ALTERNATIVE_ID = "CURRENT_ACTIVITY_ALTERNATIVEID";

	@Override
	public ExpressionValue calculateValue() {
		ActivityTask task = getTaskExecutionManager().getCurrentActivityTask();
		// When there is no current task, the result is an empty value, not an invalid one.
		if(task == null)
			return new ExpressionValue("");

		return new ExpressionValue(task.getAlternativeId());
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		return null;
	}

	@Override
	public String getOperandDescription() {
		return "";
	}

}
