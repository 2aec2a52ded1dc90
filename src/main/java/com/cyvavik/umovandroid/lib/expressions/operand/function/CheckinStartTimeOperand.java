package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.dao.CheckInCheckOutDataDAO;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.model.CheckInCheckOutData;

import java.util.List;

/**
 * Yields the start time of the check-in of the current task, or "" when the task has no check-in
 * data.
 */
@FormulaOperandFirstArgFilter("CHECKIN_START_TIME")
@FormulaOperandToken("M")
public class CheckinStartTimeOperand extends Operand {

	@Override
	public ExpressionValue calculateValue() {
		CheckInCheckOutData data = retrieveCheckInCheckOutData(this);
		if (data == null || data.getStartTime() == null) {
			return new ExpressionValue("");
		}
		return new ExpressionValue(data.getStartTime());
	}

	/**
	 * The check-in/check-out row of the operand's current task, or null without a current task or
	 * row.
	 */
	static CheckInCheckOutData retrieveCheckInCheckOutData(Operand operand) {
		if (operand.getTaskExecutionManager() == null || operand.getTaskExecutionManager().getCurrentTask() == null) {
			return null;
		}
		CheckInCheckOutData search = new CheckInCheckOutData();
		search.setTaskId(operand.getTaskExecutionManager().getCurrentTask().getId());
		List<CheckInCheckOutData> rows = new CheckInCheckOutDataDAO(operand.getContext()).retrieve(search).getQueryResult();
		return (rows == null || rows.isEmpty()) ? null : rows.get(0);
	}

	@Override
	public String getOperandDescription() {
		return getMessage("expr.macro.checkinStartTime", null);
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		return null;
	}
}
