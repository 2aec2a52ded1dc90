/*
 * Returns the current date as formatted text, using a fresh SectionFieldValuesConverter on each
 * evaluation. The description is a fixed localized message, and no fields are referenced.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.util.SectionFieldValuesConverter;

import java.util.Calendar;
import java.util.List;

@FormulaOperandFirstArgFilter("CURRENT_DATE")
@FormulaOperandToken(value = { "M" })
public class CurrentDateFunctionOperand extends Operand {
	
	@Override
	public String getOperandDescription() {
		return getMessage("expr.macro.currentDate", null);
	}

	/**
	 * Formats the current date as text.
	 */
	@Override
	public ExpressionValue calculateValue() {
		SectionFieldValuesConverter converter = new SectionFieldValuesConverter();

		// The clock is read on each call, so two evaluations can differ. The flag pair (true,
		// false) is the reverse of the pair passed by CurrentTimeFunctionOperand.
		return new ExpressionValue(converter.convertDateToFormatedText(Calendar.getInstance().getTime(), true, false));
	}
	
	/* (non-Javadoc)
     * @see com.cyvavik.umovandroid.lib.expressions.operand.Operand#getReferencedFieldIds()
     */
    @Override
    public List<Long> getReferencedFieldIds() {
        // Returns null rather than an empty list, because this operand depends on no field.
        return null;
    }
}
