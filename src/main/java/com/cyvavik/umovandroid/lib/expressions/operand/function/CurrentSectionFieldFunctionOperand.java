/*
 * Macro operand that reads the answer of the section field owning the expression, through the
 * activity field manipulator. calculateValue stores the field's description in text before
 * fetching the value, and getOperandDescription depends on that; any failure in either lookup
 * yields "" instead of an exception.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.vo.ExpressionVO;

import java.util.Arrays;
import java.util.List;

/**
 * Yields the current value of the section field that owns the expression (object type 3). An
 * expression owned by an activity or a section has no such field and yields "".
 */
@FormulaOperandFirstArgFilter("CURRENT_SECTION_FIELD")
@FormulaOperandToken("M")
public class CurrentSectionFieldFunctionOperand extends Operand {

	/**
	 * Object type that marks an owner expression as belonging to a section field.
	 */
	private static final int FIELD_OBJECT_TYPE = 3;

	@Override
	public ExpressionValue calculateValue() {
		if (!isOwnedByField()) {
			return new ExpressionValue("");
		}
		// For a field-owned expression, the owner's object id is the field id.
		long fieldId = getOwnerExpression().getObjectId();
		try {
			text = getActivityFieldManipulator().getFieldDescription(fieldId);
			return getActivityFieldManipulator().getFieldValue(fieldId, false);
		} catch (Exception e) {
			return new ExpressionValue("");
		}
	}

	private boolean isOwnedByField() {
		ExpressionVO owner = getOwnerExpression();
		return owner != null && owner.getObjectType() == FIELD_OBJECT_TYPE;
	}

	@Override
	public String getOperandDescription() {
		// text is set only in calculateValue, so getValue is called when it is still empty; if the
		// lookup failed, text can stay null or empty.
		if (text == null || text.length() == 0) {
			getValue();
		}
		return text;
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		// Lets ExpressionParser count the owning field among the fields the expression reads.
		return isOwnedByField() ? Arrays.asList(getOwnerExpression().getObjectId()) : null;
	}
}
