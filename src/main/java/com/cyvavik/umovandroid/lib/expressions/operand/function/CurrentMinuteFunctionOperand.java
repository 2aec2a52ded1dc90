/*
 * Returns the minute of the hour as unpadded text. It reads from an injectable calendar, or from
 * the current time when none has been set. The description is a fixed localized message.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;

import java.util.Calendar;
import java.util.List;

@FormulaOperandFirstArgFilter("CURRENT_MINUTE")
@FormulaOperandToken({"M"})
public class CurrentMinuteFunctionOperand extends Operand {
	
	// Optional fixed calendar. When it is null, getCalendar falls back to the current moment on
	// each call.
	private Calendar calendar;

	@Override
	public String getOperandDescription() {
		return getMessage("expr.macro.currentMinute", null);
	}

	@Override
	public ExpressionValue calculateValue() {
		// Calendar.MINUTE runs from 0 to 59 and is not padded here, so five past the hour gives
		// "5", not "05".
		return new ExpressionValue(String.valueOf(getCalendar().get(Calendar.MINUTE)));
	}

	public Calendar getCalendar() {
		// The fallback calendar is not cached, so each call reflects the clock at that moment.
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
