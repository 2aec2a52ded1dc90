/*
 * Computes a text value that joins every value of one field, named by argument 1, with the
 * separator from argument 2. calculateValue resolves the field's description and values through
 * the activity field manipulator. As a side effect it also fills the inherited text field, which
 * getOperandDescription returns. An unknown field gives an invalid value and a description built
 * around the raw field id.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.expressions.ActivityFieldManipulator;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;

import java.util.Arrays;
import java.util.List;

@FormulaOperandFirstArgFilter("CONCAT_FIELD")
@FormulaOperandToken("M")
public class ConcatenateSectionFieldFunctionOperand extends Operand {

	/**
	 * Id of the field whose values are joined; it is also the only id reported by
	 * getReferencedFieldIds.
	 */
	@FormulaOperandArg(1)
	private long fieldId;
	
	/**
	 * Text placed between consecutive values, never before the first or after the last.
	 */
	@FormulaOperandArg(2)
	private String separator;
	

	@Override
	public String getOperandDescription() {
		// text is set only by calculateValue, so the value is computed first when no description
		// exists yet.
		if (text == null) {
			getValue();
		}

		return text; 
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		return Arrays.asList(fieldId);
	}

	@Override
	public ExpressionValue calculateValue() {
		ActivityFieldManipulator manipulator = getActivityFieldManipulator();		
		
		String fieldDescription = null;
		
		// A FieldManipulationException is ignored here and leaves fieldDescription null, so the
		// check below treats that field as unknown.
		try {
			fieldDescription = manipulator.getFieldDescription(fieldId);
		} catch (FieldManipulationException e) {
		}
		
		if (fieldDescription == null) {
			// For field 42 this gives the function name, then " (42) (", then the localized
			// unknown-field label and ")".
			text = getFunctionNameFromResources() + " (" + fieldId + ") ("+getMessage("expressions.fieldOperand.unknowFieldLabel", null)+")";
			return ExpressionValue.createInvalidValue();
		}
		
		List<ExpressionValue> values = manipulator.getAllValuesFromFieldId(fieldId);
		StringBuilder builder = new StringBuilder();
		
		// With values a, b, c and separator ";" the result is "a;b;c". An empty list gives an
		// empty string.
		for (ExpressionValue value : values) {
			builder.append(value.toString());
			// The check compares by reference with the object in the last list position.
			if (value != values.get(values.size()-1)) {
				builder.append(separator);
			}
		}
		
		text = getFunctionNameFromResources() + " " + fieldDescription;
		
		return new ExpressionValue(builder.toString());
	}
	
	/**
	 * Any exception from the resource lookup yields an empty name, so the description then begins
	 * with a space.
	 */
	private String getFunctionNameFromResources() {
		try {
			return UMovApplication.getInstance().getString(R.string.formula_concatenate_function);
		} catch (Exception e) {
			return "";
		}
	}
	
	public long getFieldId() {
		return fieldId;
	}

	public void setFieldId(long fieldId) {
		this.fieldId = fieldId;
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

}
