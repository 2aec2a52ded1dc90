/*
 * Returns the smallest value a single field holds across every record the activity field
 * manipulator returns for it. The field id arrives as a string argument and is validated first: an
 * empty string, an unparseable id, or a field with no description gives an invalid value. The type
 * of the first value chooses the path. Decimal or integer lists are compared as doubles, and date
 * or time lists as epoch milliseconds that are then formatted back to text. The result defaults to
 * "0", and calculateValue also fills the text returned by getOperandDescription.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.expressions.operand.constantOperand.ConstantOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.util.SectionFieldValuesConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

@FormulaOperandFirstArgFilter("SECTION_FIELD_MIN")
@FormulaOperandToken("M")
public class SectionFieldMinFunctionOperand extends Operand {
	
	/**
	 * Bound to the formula's first argument, and kept as a string so it can be validated in
	 * calculateValue.
	 */
	@FormulaOperandArg(1)
	public String fieldIdAsString;
	
	public void setFieldIdAsString(String fieldIdAsString) {
		this.fieldIdAsString = fieldIdAsString;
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
		Long fillRegisterFieldId = null;
		try {
			// On a parse failure the id stays null and the returned list holds one null element.
			fillRegisterFieldId = new Long(Long.parseLong(fieldIdAsString));
		}
		catch (NumberFormatException ex) {}
		
		return Arrays.asList(new Long[]{ fillRegisterFieldId });
	}

	@Override
	public ExpressionValue calculateValue() {
		String fieldAsString = fieldIdAsString;
		String common = getMessage("expr.macro.sumInvalidField", null);
		String post = null;
		
		String fieldDescription = null;
		int fieldId = 0;
		ExpressionValue value = null;
		
		// An empty id string returns invalid at once and leaves text unset.
		if (fieldAsString.length() == 0){
			value = ExpressionValue.createInvalidValue();
			return value;
		}


		
		try {
			// For example "12" gives 12, while "12a" throws NumberFormatException and is handled
			// as an unknown field.
			fieldId = Integer.parseInt(fieldAsString);
			fieldDescription = getActivityFieldManipulator().getFieldDescription(fieldId);
		} catch (NumberFormatException e) {
			fieldDescription = null;
		} catch (FieldManipulationException e) {
			fieldDescription = null;
		}
		
		if (fieldDescription == null) {
			// For "12a" the text is the invalid-field message followed by " (12a) (" plus the
			// unknown-field label and ")".
			post = " (" + fieldAsString + ") (" + getMessage("expressions.fieldOperand.unknowFieldLabel", null) + ")";
			text = common + post;
			value = ExpressionValue.createInvalidValue();
			return value;
		}
		
		List<ExpressionValue> listExpressionValue = getActivityFieldManipulator().getAllValuesFromFieldId(fieldId);
		// "0" is returned when the list is empty or its first value is neither numeric nor
		// date/time.
		ConstantOperand resultMin = new ConstantOperand("0");
		
		if(!listExpressionValue.isEmpty()){
			// Unlike the max operand, integer lists also take the numeric path here. The type is
			// judged only from the first element, so a later value that is not numeric makes
			// Double.parseDouble throw.
			if(listExpressionValue.get(0).isDecimalValue() || listExpressionValue.get(0).isIntegerValue()){
				String[] convertedListOfValues	= transformListExpressionValueInStringArrayValues(listExpressionValue);
				double[] convertedArrayValues = convertStringArrayToDoubleArray(convertedListOfValues);
				// The isEmpty guard keeps NumberUtils.min from receiving an empty array; for
				// example 3, 1.5 and 8 give 1.5.
				double minOfTheList	 =  NumberUtils.min(convertedArrayValues);
				// String.valueOf(double) keeps a decimal point, so integer inputs come back as
				// text such as "3.0".
				resultMin = new ConstantOperand(String.valueOf(minOfTheList).toString());
			}else if(listExpressionValue.get(0).isYearMonthDayValue() || listExpressionValue.get(0).isTimeValue()){
				long[] convertedArrayValues = convertDateToLongArrayTimeMillis(listExpressionValue);
				// Epoch milliseconds order dates and times chronologically, so the smallest number
				// is the earliest instant.
				long minOfTheListTimeMillis	 =  NumberUtils.min(convertedArrayValues);
				Date minDateOfTheList = new Date(minOfTheListTimeMillis);
				SectionFieldValuesConverter converter = new SectionFieldValuesConverter();
				String minDateOfTheListFormated ="";
				// The first element's type selects the two formatting flags passed to the
				// converter.
				if(listExpressionValue.get(0).isTimeValue()){
					minDateOfTheListFormated = converter.convertDateToFormatedText(minDateOfTheList,false,true);
				}else{
					minDateOfTheListFormated = converter.convertDateToFormatedText(minDateOfTheList,true,false);
				}
				
				resultMin = new ConstantOperand(minDateOfTheListFormated);
			}
		}
		
		// The description reads like the min label, the field description, then the result in
		// parentheses, for example "<min> Weight (1.5)".
		this.text = getMessage("expr.macro.min", null) + " " + fieldDescription + " " + "(" + resultMin.getValue() + ")";
		value = resultMin.getValue();
		return value;
		

	}
	

	/**
	 * Each value's toString output is used unchanged and later parsed as a double.
	 */
	public String[] transformListExpressionValueInStringArrayValues(List<ExpressionValue> listValues){
		String[] arrayValuesAsString = new String[listValues.size()];
		for (int index = 0; index < listValues.size(); index++) {
			arrayValuesAsString[index] = listValues.get(index).toString();
		}
		return arrayValuesAsString;
		
	}
	
	public double[] convertStringArrayToDoubleArray(String[] listValues){
		double[] arrayValuesAsDouble = new double[listValues.length];
		for (int index = 0; index < listValues.length; index++) {
			// Throws NumberFormatException for any string that is not a valid double.
			arrayValuesAsDouble[index] = Double.parseDouble(listValues[index]);
		}
		return arrayValuesAsDouble;
	}
	
	public long[] convertDateToLongArrayTimeMillis(List<ExpressionValue> listValues){
		long[] arrayValuesTimeMillis =new long[listValues.size()];
		for (int index = 0; index < listValues.size(); index++) {
			// Every value must convert to a Date, because getTime is called on the result of
			// toDate.
			arrayValuesTimeMillis[index] = listValues.get(index).toDate().getTime();
		}
		return arrayValuesTimeMillis;
	}

	

}
