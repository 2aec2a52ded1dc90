/*
 * Checks whether the value of the owner expression's own field is a valid e-mail address, and
 * returns the result as an expression value. The field id comes from the owner expression when its
 * object type is 3. A FieldManipulationException leads to an invalid value.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.util.ValidateUtils;

import java.util.Arrays;
import java.util.List;

@FormulaOperandFirstArgFilter("EMAIL")
@FormulaOperandToken(value = { "M"})
public class EmailFunctionOperand extends Operand {
	
	@Override
	public ExpressionValue calculateValue() {
		try {
			// The single referenced id is used as the field to read. The value's text is then
			// passed to ValidateUtils.
			ExpressionValue value = getActivityFieldManipulator().getFieldValue(getReferencedFieldIds().get(0), false);
			boolean validEmail = ValidateUtils.instance.checkIfEmailValid(value.toString());
			
			return convertBoolToExpressionValue(validEmail);
		} catch (FieldManipulationException e) {
		}
		
		// Reached only after a FieldManipulationException, which is swallowed.
		return ExpressionValue.createInvalidValue();
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		// Arrays.asList accepts null, so for any other object type the list holds one null
		// element, and get(0) returns null.
		return Arrays.asList(getOwnerExpression().getObjectType() == 3 ? getOwnerExpression().getObjectId() : null);
	}
	
	@Override
	public String getOperandDescription() {
		try {
			// Any exception during the lookup falls through to an empty description.
			return getActivityFieldManipulator().getFieldDescription(getReferencedFieldIds().get(0));
		} catch (Exception e) {}
		
		return "";
	}
}
