/*
 * Applies the Luhn mod-10 check to the unmasked value of the field the owning expression is
 * attached to, and returns the result as a boolean expression value. The field id is the owner's
 * object id only when its object type is 3.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.util.MaskListener;

import java.util.Arrays;
import java.util.List;

@FormulaOperandFirstArgFilter(value="CHECKER_DIGIT")
@FormulaOperandToken("M")
public class CheckerDigitFunctionOperand extends Operand {

	@Override
	public ExpressionValue calculateValue() {
		try {
			// Only a FieldManipulationException becomes an invalid value.
			return convertBoolToExpressionValue(validateCheckerDigit(MaskListener.unmask(getActivityFieldManipulator().getFieldValue(this.getReferencedFieldIds().get(0),false).toString(), true)));
		} catch (FieldManipulationException e) {
			return ExpressionValue.createInvalidValue();
		}
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		return Arrays.asList(getOwnerExpression().getObjectType()==3?Long.valueOf(getOwnerExpression().getObjectId()):null);
	}

	@Override
	public String getOperandDescription() {
		try {
			return getActivityFieldManipulator().getFieldDescription(this.getReferencedFieldIds().get(0));
		} catch (Exception e) {
			return "";
		}
	}

	protected boolean validateCheckerDigit(String string){
		StringBuffer reverse = new StringBuffer(string).reverse();
		// part of the checker digits
		int pair=0, impair=0;
		// Working from the rightmost digit, even positions add the digit. Odd positions add it
		// doubled, minus 9 when the doubled value exceeds 9, which happens for digits 5 and up.
		for (int i=0;i<reverse.length();++i) {
			int current = Character.digit(reverse.charAt(i), 10);
			if (i%2==0){
				pair += current;
			}
			else {
				impair += current*2;
				if (current >= 5) impair -= 9;
			}
		}
		// For "18", the reversed digits 8 and 1 give 8 + 2 = 10, so it passes. "19" gives 9 + 2 =
		// 11 and fails.
		return ((pair+impair) % 10 == 0);
	}

}
