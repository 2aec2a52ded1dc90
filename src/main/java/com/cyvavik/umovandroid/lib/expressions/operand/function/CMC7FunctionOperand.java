/*
 * Checks a CMC7 code held in the field the owning expression is attached to, and returns the
 * result as a boolean expression value. It also builds messages that name the result valid or
 * invalid for eq and neq comparisons. When the owner's object type is not 3, the field id list
 * holds null, and lookups then end in an empty description or an invalid value.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

@FormulaOperandFirstArgFilter(value="CMC7")
@FormulaOperandToken("M")
public class CMC7FunctionOperand extends Operand {

	@Override
	public String getOperandDescription() {
		try {
			return getActivityFieldManipulator().getFieldDescription(this.getReferencedFieldIds().get(0));
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		return Arrays.asList(getOwnerExpression().getObjectType()==3?Long.valueOf(getOwnerExpression().getObjectId()):null);
	}

	@Override
	public ExpressionValue calculateValue() {
		try {
			// Any exception here, including a missing field or a null id, gives an invalid value.
			return convertBoolToExpressionValue(validateCMC7(getActivityFieldManipulator().getFieldValue(this.getReferencedFieldIds().get(0),false).toString()));
		} catch (Exception e) {
			return ExpressionValue.createInvalidValue();
		}
	}

	@Override
	public String createValidationBlockMessage(String action, Operand rightOperand) {
		String message = createValidationMessage(action, rightOperand);
		return message==null?super.createValidationBlockMessage(action, rightOperand):message;
	}

	@Override
	public String createValidationWarningMessage(String action, Operand rightOperand) {
		String message = createValidationMessage(action, rightOperand);
		return message==null?super.createValidationWarningMessage(action, rightOperand):message;
	}

	private String createValidationMessage(String action, Operand rightOperand) {
		// "eq" uses the isNot message and "neq" uses the is message, each filled with this field's
		// label and the right operand read as valid or invalid. Any other action returns null, so
		// the superclass message is used.
		if(action.equals("eq")) {
			return getMessage("expressions.operand.isNot", new Object[]{this.getOperandDescription(),convertRightOperandToValidOrInvalid(rightOperand)});
		} else if(action.equals("neq")) {
			return getMessage("expressions.operand.is", new Object[]{this.getOperandDescription(),convertRightOperandToValidOrInvalid(rightOperand)});
		}
		return null;
	}

	private String convertRightOperandToValidOrInvalid(Operand rightOperand) {
		// A right operand whose integer value is 1 reads as valid. Anything else, including a
		// non-integer, reads as invalid.
		return getMessage(rightOperand.getValue().toInteger()!=null && rightOperand.getValue().toInteger().equals(new BigInteger("1"))?"expressions.operand.valid":"expressions.operand.invalid", null);
	}

	private boolean validateCMC7(String cmc7) {
		boolean result = false;
		try{
			// The code needs at least 30 characters: blocks at 0-6, 8-17 and 19-28, with check
			// digits at 7, 18 and 29. Block 1 is checked against the digit at 18 and block 2
			// against the digit at 7. A short or non-numeric input throws, and the result stays
			// false.
			String n1 = cmc7.substring(0, 7);
			String n2 = cmc7.substring(8, 18);
			String n3 = cmc7.substring(19, 29);

			int m1 = Integer.parseInt(cmc7.substring(18, 19));
			int m2 = Integer.parseInt(cmc7.substring(7, 8));
			int m3 = Integer.parseInt(cmc7.substring(29, 30));

			if(mod10(n1)==m1 && mod10(n2)==m2 && mod10(n3)==m3) {
				result = true;
			}
		} catch(Exception e) {
		}

		return result;
	}

	/**
	 * For "12", the rightmost 2 is doubled to 4 and 1 is added, so s=5 and the result is 10-5=5. A
	 * sum ending in 0 returns 0 rather than 10.
	 */
	private int mod10(String number) {
		int s = 0;
		boolean m = true;
		for (int i = number.length() - 1; i >= 0; i--) {
			int n = Integer.parseInt(number.substring(i, i + 1));
			int p = n * (m ? 2 : 1);
			if (p > 9) {
				p -= 9;
			}
			s += p;
			m = !m;
		}
		int mod = 10 - (s % 10);
		return mod == 10 ? 0 : mod;
	}
}
