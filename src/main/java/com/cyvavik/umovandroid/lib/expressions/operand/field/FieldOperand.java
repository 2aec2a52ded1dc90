/*
 * Reads a form field whose id argument may carry a bracketed suffix, such as "12[x]".
 * calculateValue parses the id from the split argument, stores the field's label in the inherited
 * text and fetches the value, then applies the remaining substring data to it.
 * getOperandDescription shows that stored label, so it reflects the last evaluation.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.field;

import com.cyvavik.umovandroid.expressions.ActivityFieldManipulator;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;

import java.util.Arrays;
import java.util.List;

@FormulaOperandToken("F")
public class FieldOperand extends Operand {
	
	@FormulaOperandArg(0)
	private String fieldId;

	@Override
	public String getOperandDescription() {
		String description = this.getValue().getDescription();
		// With label "City" and a value description "abc", the result is "City (abc)". An empty or
		// null description gives just the label.
		if(description!=null && description.length()>0) {
			return text +" ("+description+")"; 
		} else {
			return text;
		}
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		try {
			// Only the part before the first '[' counts, so "12[x]" gives [12]. A null or
			// non-numeric id gives null rather than a list.
			return Arrays.asList(Long.parseLong(getFieldIdWithoutSubstringValue()));
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	private String getFieldIdWithoutSubstringValue() {
		String fieldId = getFieldId();
		if(fieldId!=null) {
			int splitterIndex = fieldId.indexOf("[");
			if(splitterIndex!=-1) {
				return fieldId.substring(0, splitterIndex);
			} else {
				return fieldId;
			}
		} else {
			return fieldId;
		}
	}

	@Override
	public ExpressionValue calculateValue() {
		String[] infos = getAttributeIdStartAndEndSubstringIndexes(getFieldId());
		ExpressionValue returnValue = null;
		try {
			long fieldId = Long.parseLong(infos[0]);
			text = getActivityFieldManipulator().getFieldDescription(fieldId);
			returnValue = getActivityFieldManipulator().getFieldValue(fieldId, false);
			doSubstringOnValue(returnValue, infos);
		} catch(Exception e) {
			returnValue = new ExpressionValue("");
		}
		return returnValue;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}
	
	public String getFieldId() {
		return fieldId;
	}
	
	@Override
	public ActivityFieldManipulator getActivityFieldManipulator() {
		return super.getActivityFieldManipulator();
	}
	
}
