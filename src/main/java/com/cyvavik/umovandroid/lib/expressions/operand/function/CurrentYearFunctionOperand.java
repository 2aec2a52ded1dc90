/*
 * Returns the year as text from an injectable calendar, or from the current time when none is set.
 * The description is a fixed localized message.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;

import java.util.Calendar;
import java.util.List;

@FormulaOperandFirstArgFilter("CURRENT_YEAR")
@FormulaOperandToken({"M"})
public class CurrentYearFunctionOperand extends Operand {
	
	// Optional fixed calendar. While it is null, each getCalendar call yields a calendar for the
	// current moment.
	private Calendar calendar;

	@Override
	public String getOperandDescription() {
		return getMessage("expr.macro.currentYear", null);
	}

	@Override
	public ExpressionValue calculateValue() {
		// Calendar.YEAR gives the full year number, so the text is never cut to two digits.
		return new ExpressionValue(String.valueOf(getCalendar().get(Calendar.YEAR)));
	}

	public Calendar getCalendar() {
		// The fallback calendar is not stored, so the clock is read on each call.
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
