/*
 * Returns the current month number as text, formatted by the inherited
 * addZeroAtLeftWhenDayOrMonthWereLessThanTen helper. It reads from an injectable calendar, or from
 * the current time when no calendar is set.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;

import java.util.Calendar;
import java.util.List;

@FormulaOperandFirstArgFilter("CURRENT_MONTH")
@FormulaOperandToken({"M"})
public class CurrentMonthFunctionOperand extends Operand {
	
	// Optional fixed calendar. While it is null, getCalendar supplies a calendar for the current
	// moment.
	private Calendar calendar;
	
	@Override
	public String getOperandDescription() {
		return getMessage("expr.macro.currentDayOfMonth", null);
	}

	@Override
	public ExpressionValue calculateValue() {
		// Calendar.MONTH is zero-based, so one is added: January is 0 and becomes 1, and March is
		// 2 and becomes 3, before formatting.
		int value = getCalendar().get(Calendar.MONTH) + 1;
		String formatedValue = addZeroAtLeftWhenDayOrMonthWereLessThanTen(value);
		return new ExpressionValue(formatedValue);
	}

	public Calendar getCalendar() {
		// The fresh instance is not stored, so the clock is read again on every call.
		if (calendar == null) return Calendar.getInstance();
		
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}
	
	/* (non-Javadoc)
     * @see com.cyvavik.umovandroid.lib.expressions.operand.Operand#getReferencedFieldIds()
     */
    @Override
    public List<Long> getReferencedFieldIds() {
        // Returns null, because no field is referenced.
        return null;
    }
}
