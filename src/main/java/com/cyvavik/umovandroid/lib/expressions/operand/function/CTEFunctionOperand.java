package com.cyvavik.umovandroid.lib.expressions.operand.function;

import android.text.TextUtils;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;

import java.util.Arrays;
import java.util.List;

/**
 * Handles "M" formulas whose first argument is "CTE". It checks the field the owning expression is
 * attached to.
 */
@FormulaOperandFirstArgFilter(value="CTE")
@FormulaOperandToken("M")
public class CTEFunctionOperand extends Operand {

	@Override
	public ExpressionValue calculateValue() {
		try{
			//try to get the CTE value
			return convertBoolToExpressionValue(isValidCTE(getActivityFieldManipulator().getFieldValue(this.getReferencedFieldIds().get(0),false).toString()));
		} catch (FieldManipulationException e){
			//invalid value if the CTE field was not found
			return ExpressionValue.createInvalidValue();
		}
	}

	@Override
	public String getOperandDescription() {
		try {
			return getActivityFieldManipulator().getFieldDescription(this.getReferencedFieldIds().get(0));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Object type 3 supplies the field id. For any other type the list holds one null.
	 */
	@Override
	public List<Long> getReferencedFieldIds() {
		return Arrays.asList(getOwnerExpression().getObjectType()==3?Long.valueOf(getOwnerExpression().getObjectId()):null);
	}

	/**
	 * Unlike the CNPJ and CPF checks, an empty value is invalid here. The key must be exactly 44
	 * characters, and the last one must equal the check digit of the first 43.
	 */
	private boolean isValidCTE(String cte){
		if(TextUtils.isEmpty(cte))
			return false;
		else if(!(cte.length()<=44 && cte.length()>=44))
			return false;

		int dv = Character.digit(cte.charAt(cte.length()-1), 10);

		String partOfTheCte = cte.substring(0,cte.length()-1);

		return dv == calculateVerifyDigitOfCTE(partOfTheCte);
	}

	//Calculates the modulo 11 check digit of the CTE key.
	private int calculateVerifyDigitOfCTE(String partOfTheCte) {
		//  Through the 2-9 cycle we multiply each digit, from right to left,
		//  with a value increasing gradually. That is, 2 in the first
		//  iteration, 3 at the second, 4 at the third, and so on. After
		//  the 9th cycle, we restart the sequence with 2x again.

		int accumulatorSum = 0;
		// The weights run 2 to 9 from the right, then restart at 2. For a tail "1234": 4*2 + 3*3 +
		// 2*4 + 1*5 = 30, and 30 % 11 = 8, so the digit is 11 - 8 = 3.
		int multiplicationValue = 2;

		for(int index=0; index<partOfTheCte.length(); index++){
			//involve the current digit (character) which we normalize for accuracy
			int currentDigit = ((int)partOfTheCte.charAt(partOfTheCte.length()-(index + 1))) - 48; //48 is the value of 0
			//increment in the sum using the current  digit with current multiplier value
			accumulatorSum += ( currentDigit * multiplicationValue );
			if(++multiplicationValue == 10)
				multiplicationValue = 2;
		}

		//remainder of the division by 11

		int verifierDigit = accumulatorSum % 11;

		//remainders 0 and 1 give the check digit 0

		if(verifierDigit == 0 || verifierDigit == 1)
			return 0;
		else
			return 11 - verifierDigit;
	}

}
