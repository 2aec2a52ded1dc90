/*
 * Sums every value a single field holds across the records the activity field manipulator returns
 * for it. The field id is a long argument: 0 or a field with no description gives an invalid
 * value. Otherwise the values are added one at a time through ArithmeticalCalculator, starting
 * from "0". Each partial sum is wrapped back into a ConstantOperand before the next addition.
 * calculateValue also builds the text that getOperandDescription returns.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.ArithmeticalCalculator;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.expressions.operand.constantOperand.ConstantOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;

import java.util.Arrays;
import java.util.List;

@FormulaOperandFirstArgFilter("SECTION_FIELD_SUM")
@FormulaOperandToken("M")
public class SectionFieldSumFunctionOperand extends Operand {
	/**
	 * Bound to the formula's first argument; 0 is treated as no field.
	 */
	@FormulaOperandArg(1)
	public long fieldId;

	public long getFieldId() {
		return fieldId;
	}

	public void setFieldId(long fieldId) {
		this.fieldId = fieldId;
	}

	@Override
	public String getOperandDescription() {
		// text is assigned only in calculateValue, so a missing description causes getValue to be
		// called first.
		if (text == null)
			getValue();
		return text;
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		// The id is reported even when it is 0.
		return Arrays.asList(new Long[]{ fieldId });
	}

	@Override
	public ExpressionValue calculateValue() {
		String common = getMessage("expr.macro.sumInvalidField", null);
		String post = null;
		
		String fieldDescription = null;
		ExpressionValue value = null;
		
		// A zero id returns invalid at once and leaves text unset.
		if (fieldId == 0){
			value = ExpressionValue.createInvalidValue();
			return value;
		}

		
		try {
			fieldDescription = getActivityFieldManipulator().getFieldDescription(fieldId);
		} catch (NumberFormatException e) {
			fieldDescription = null;
			e.printStackTrace();
		} catch (FieldManipulationException e) {
			fieldDescription = null;
		}
		
		if (fieldDescription == null) {
			// For id 12 the text is the invalid-field message followed by " (12) (" plus the
			// unknown-field label and ")".
			post = " (" + fieldId + ") (" + getMessage("expressions.fieldOperand.unknowFieldLabel", null) + ")";
			text = common + post;
			value = ExpressionValue.createInvalidValue();
			return value;
		}
		
		List<ExpressionValue> listExpressionValue = getActivityFieldManipulator().getAllValuesFromFieldId(fieldId);
		// An empty list skips the loop, so the sum stays "0".
		ConstantOperand resultSumTheList = new ConstantOperand("0");
		
		ArithmeticalCalculator calculator = new ArithmeticalCalculator(getContext());
		
		for(int positionOfTheSectionFieldValueAnalyzed=0  ;positionOfTheSectionFieldValueAnalyzed < listExpressionValue.size() ; positionOfTheSectionFieldValueAnalyzed++){
			// Each step adds the running total and the next value through the calculator's "+"
			// operation. For values 2 and 3.5 it computes 0 + 2 and then that result + 3.5, so the
			// calculator decides how mixed types and formatting are handled.
			ExpressionValue resultFunctionParcialSum = calculator.calculate(resultSumTheList, "+", new ConstantOperand(listExpressionValue.get(positionOfTheSectionFieldValueAnalyzed).toString()), false).getValue();
			// The partial result is turned back into text and wrapped in a new ConstantOperand so
			// that it can be the left operand of the next addition.
			resultSumTheList = new ConstantOperand(resultFunctionParcialSum.toString());
		}
		// The description reads like the sum label, the field description, then the total in
		// parentheses.
		text = getMessage("expr.macro.sum", null) + " " + fieldDescription + " " + "(" + resultSumTheList.getValue() + ")";
		value = resultSumTheList.getValue();
		return value;
	}


}
