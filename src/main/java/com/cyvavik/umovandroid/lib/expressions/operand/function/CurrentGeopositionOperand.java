/*
 * Macro operand whose value is a fixed marker string rather than data; the same constant both
 * names the macro and is the value it yields.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;

import java.util.List;

/**
 * Yields the marker "CURRENT_GEOPOSITION". A geocoordinate field that receives it from a value
 * expression starts capturing the device's position.
 */
@FormulaOperandFirstArgFilter(CurrentGeopositionOperand.CURRENT_GEOPOSITION)
@FormulaOperandToken("M")
public class CurrentGeopositionOperand extends Operand {

	/**
	 * Public, so other code can compare a value it receives against this marker.
	 */
	public static final String CURRENT_GEOPOSITION = "CURRENT_GEOPOSITION";

	@Override
	public ExpressionValue calculateValue() {
		return new ExpressionValue(CURRENT_GEOPOSITION);
	}

	@Override
	public String getOperandDescription() {
		return getMessage("expr.macro.currentGeoposition", null);
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		// Reads no fields, so it adds nothing to the field ids an expression depends on.
		return null;
	}
}
