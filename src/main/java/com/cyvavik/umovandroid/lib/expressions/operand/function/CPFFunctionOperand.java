/*
 * Checks the CPF held in the field the owning expression is attached to, and returns the result as
 * a boolean expression value.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import android.text.TextUtils;

import br.com.caelum.stella.validation.CPFValidator;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.util.ValidateUtils;

import java.util.Arrays;
import java.util.List;

@FormulaOperandFirstArgFilter(value="CPF")
@FormulaOperandToken("M")
public class CPFFunctionOperand extends Operand {

	@Override
	public ExpressionValue calculateValue() {
		try {
			// Only a FieldManipulationException becomes an invalid value here. Other exceptions
			// from the lookup or from toString propagate.
			return convertBoolToExpressionValue(validateCPF(getActivityFieldManipulator().getFieldValue(this.getReferencedFieldIds().get(0),false).toString()));
		} catch (FieldManipulationException e) {
			return ExpressionValue.createInvalidValue();
		}
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		// Object type 3 gives the owner's object id. Any other type gives a list holding a single
		// null.
		return Arrays.asList(getOwnerExpression().getObjectType()==3?new Long(getOwnerExpression().getObjectId()):null);
	}

	@Override
	public String getOperandDescription() {
		try {
			// Any failure, including a null id, gives an empty label.
			return getActivityFieldManipulator().getFieldDescription(this.getReferencedFieldIds().get(0));
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * An empty value counts as valid, but a single character is invalid. Values flagged by
	 * isOnlyOneDigit are also rejected before the CPFValidator check, where any exception means invalid.
	 */
	private boolean validateCPF(String cpf) {
		try {
			// TextUtils.isEmpty also treats null as empty, so a null text passes.
			if(TextUtils.isEmpty(cpf)) {
				return true;
			} else if(cpf.length()==1) {
				return false;
			}
			if (ValidateUtils.INSTANCE.isOnlyOneDigit(cpf)) {
				return false;
			}
			// throws when the CPF is invalid
			new CPFValidator().assertValid(cpf);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
}
