/*
 * Returns the day of the month as text, passed through the inherited
 * addZeroAtLeftWhenDayOrMonthWereLessThanTen helper. The calendar can be fixed through
 * setCalendar. Without one, each read uses the current time.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;

import java.util.Calendar;
import java.util.List;

@FormulaOperandFirstArgFilter("CURRENT_DAY_OF_MONTH")
@FormulaOperandToken({"M"})
public class CurrentDayOfMonthFunctionOperand extends Operand {
	
	// Optional fixed calendar. While it is null, getCalendar returns a new calendar for the
	// current moment.
	private Calendar calendar;
	
	@Override
	public String getOperandDescription() {
		return getMessage("expr.macro.currentDayOfMonth", null);
	}

	@Override
	public ExpressionValue calculateValue() {
		// The day comes from Calendar.DAY_OF_MONTH, which runs from 1 up to 31 at most, before the
		// helper formats it.
		String day = addZeroAtLeftWhenDayOrMonthWereLessThanTen(getCalendar().get(Calendar.DAY_OF_MONTH));
		return new ExpressionValue(day);
	}

	public Calendar getCalendar() {
		// The new instance is not stored, so each call reads the clock again.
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
