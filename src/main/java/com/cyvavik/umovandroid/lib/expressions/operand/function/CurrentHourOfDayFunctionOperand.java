/*
 * Returns the hour of the day as unpadded text. It uses an injectable calendar, or the current
 * time when none is set. The description is a fixed localized message.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;

import java.util.Calendar;
import java.util.List;

@FormulaOperandFirstArgFilter("CURRENT_HOUR_OF_DAY")
@FormulaOperandToken({"M"})
public class CurrentHourOfDayFunctionOperand extends Operand {
	
	// Optional fixed calendar. While it is null, each getCalendar call returns a calendar for the
	// current moment.
	private Calendar calendar;

	@Override
	public String getOperandDescription() {
		return getMessage("expr.macro.currentHour", null);
	}

	@Override
	public ExpressionValue calculateValue() {
		// HOUR_OF_DAY uses the 24-hour range 0 to 23 without padding, so nine in the morning gives
		// "9" and nine at night gives "21".
		return new ExpressionValue(String.valueOf(getCalendar().get(Calendar.HOUR_OF_DAY)));
	}

	public Calendar getCalendar() {
		// The fresh instance is not kept in the field, so every call takes a new clock reading.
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
