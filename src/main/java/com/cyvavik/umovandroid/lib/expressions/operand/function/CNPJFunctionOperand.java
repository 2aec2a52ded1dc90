/*
 * Checks the CNPJ held in the field the owning expression is attached to, and returns the result
 * as a boolean expression value.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import android.text.TextUtils;

import br.com.caelum.stella.validation.CNPJValidator;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.util.ValidateUtils;

import java.util.Arrays;
import java.util.List;

@FormulaOperandFirstArgFilter(value="CNPJ")
@FormulaOperandToken("M")
public class CNPJFunctionOperand extends Operand {

	@Override
	public ExpressionValue calculateValue() {
		try {
			// Only a FieldManipulationException becomes an invalid value here. Other exceptions
			// from the lookup or from toString propagate.
			return convertBoolToExpressionValue(validateCNPJ(getActivityFieldManipulator().getFieldValue(this.getReferencedFieldIds().get(0),false).toString()));
		} catch (FieldManipulationException e) {
			return ExpressionValue.createInvalidValue();
		}
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		// Object type 3 gives the owner's object id. Any other type gives a list holding a single
		// null.
		return Arrays.asList(getOwnerExpression().getObjectType()==3?Long.valueOf(getOwnerExpression().getObjectId()):null);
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
	 * isOnlyOneDigit are also rejected before the CNPJValidator check, where any exception means invalid.
	 */
	private boolean validateCNPJ(String cnpj) {
		try {
			// TextUtils.isEmpty also treats null as empty, so a null text passes.
			if(TextUtils.isEmpty(cnpj)) {
				return true;
			} else if(cnpj.length()==1) {
				return false;
			}
			if(ValidateUtils.INSTANCE.isOnlyOneDigit(cnpj)) {
				return false;
			}
			// throws when the CNPJ is invalid
			new CNPJValidator().assertValid(cnpj);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
