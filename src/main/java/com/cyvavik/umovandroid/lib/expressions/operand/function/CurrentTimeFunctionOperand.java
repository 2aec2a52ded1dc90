/*
 * Returns the current time as formatted text, using a new SectionFieldValuesConverter each time it
 * is evaluated. Its description is a fixed localized message, and it references no fields.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.util.SectionFieldValuesConverter;

import java.util.Calendar;
import java.util.List;

@FormulaOperandFirstArgFilter("CURRENT_TIME")
@FormulaOperandToken({"M"})
public class CurrentTimeFunctionOperand extends Operand {
	
	@Override
	public String getOperandDescription() {
		return getMessage("expr.macro.currentTime", null);
	}

	/**
	 * Formats the current time as text.
	 */
	@Override
	public ExpressionValue calculateValue() {
		SectionFieldValuesConverter converter = new SectionFieldValuesConverter();
		
		// The clock is read on each evaluation. The flags (false, true) are the reverse of the
		// pair passed by CurrentDateFunctionOperand.
		return new ExpressionValue(converter.convertDateToFormatedText(Calendar.getInstance().getTime(), false, true));
	}
	
	/* (non-Javadoc)
     * @see com.cyvavik.umovandroid.lib.expressions.operand.Operand#getReferencedFieldIds()
     */
    @Override
    public List<Long> getReferencedFieldIds() {
        // Returns null, because this operand depends on no field.
        return null;
    }

}
