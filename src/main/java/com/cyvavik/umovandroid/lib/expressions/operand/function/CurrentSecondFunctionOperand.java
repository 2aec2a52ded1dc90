/*
 * Returns the second of the minute as unpadded text. It reads from an injectable calendar, or from
 * the current time when none is set. The description is a fixed localized message.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;

import java.util.Calendar;
import java.util.List;

@FormulaOperandFirstArgFilter("CURRENT_SECOND")
@FormulaOperandToken({"M"})
public class CurrentSecondFunctionOperand extends Operand {
	
	// Optional fixed calendar. When it is null, getCalendar returns one for the current moment.
	private Calendar calendar;

	@Override
	public String getOperandDescription() {
		return getMessage("expr.macro.currentSecond", null);
	}

	@Override
	public ExpressionValue calculateValue() {
		// This local variable shadows the field. It takes the getter's result so that the fallback
		// to the current time applies.
		Calendar calendar = getCalendar();
		// Calendar.SECOND runs from 0 to 59 without padding, so second 7 gives "7".
		return new ExpressionValue( String.valueOf(calendar.get(Calendar.SECOND)));
	}

	public Calendar getCalendar() {
		// The new calendar is not cached, so each call reads the clock afresh.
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
