/*
 * Returns the description of the activity task that the task execution manager holds as current.
 * The operand's own description comes from a fixed message key.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;

import java.util.List;

@FormulaOperandFirstArgFilter("CURRENT_ACTIVITY")
@FormulaOperandToken("M")
public class CurrentActivityTaskFunctionOperand extends Operand {

	@Override
	public ExpressionValue calculateValue() {
		// A null current task from the manager would make this line throw, because the description
		// is read without a check.
		return new ExpressionValue(getTaskExecutionManager().getCurrentActivityTask().getDescription());
	}

	@Override
	public String getOperandDescription() {
		return getMessage("expr.macro.currentActivityTask", null);
	}
	
	/* (non-Javadoc)
     * @see com.cyvavik.umovandroid.lib.expressions.operand.Operand#getReferencedFieldIds()
     */
    @Override
    public List<Long> getReferencedFieldIds() {
        // Returns null rather than an empty list, because no field is read.
        return null;
    }

}
