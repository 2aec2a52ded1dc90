/*
 * Returns the largest value a single field holds across every record the activity field
 * manipulator returns for it. The field id arrives as a string argument and is checked first: an
 * empty string, an id that fails to parse, or a field with no description gives an invalid value.
 * The type of the first value picks the path. Decimals are compared as doubles, while dates and
 * times are compared as epoch milliseconds and then formatted back to text. The result starts as
 * "0" and stays "0" for an empty list or any other type. calculateValue also builds the
 * human-readable text that getOperandDescription returns.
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

@FormulaOperandFirstArgFilter("SECTION_FIELD_MAX")
@FormulaOperandToken("M")
public class SectionFieldMaxFunctionOperand extends Operand {
	@FormulaOperandArg(1)
	private String fieldIdAsString;

	public void setFieldIdAsString(String fieldIdAsString) {
		this.fieldIdAsString = fieldIdAsString;
	}

	@Override
	public String getOperandDescription() {
		// text is assigned only in calculateValue, so when no description exists yet getValue is
		// called first.
		if (text == null)
			getValue();
		return text;
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		Long fillRegisterFieldId = null;
		try {
			// Parsing failure leaves the id null, so the list holds a single null element, which
			// Arrays.asList allows.
			fillRegisterFieldId = Long.parseLong(fieldIdAsString);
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

		// An empty id string is rejected before parsing and leaves text unset.
		if (fieldAsString.length() == 0){
			value = ExpressionValue.createInvalidValue();
			return value;
		}

		try {
			// The id is parsed as an int here but as a long in getReferencedFieldIds, for example
			// "12" gives 12 while "12a" throws and is treated as an unknown field.
			fieldId = Integer.parseInt(fieldAsString);
			fieldDescription = getActivityFieldManipulator().getFieldDescription(fieldId);
		} catch (NumberFormatException e) {
			fieldDescription = null;
		} catch (FieldManipulationException e) {
			fieldDescription = null;
		}
		
		if (fieldDescription == null) {
			// For "12a" the text becomes the invalid-field message followed by " (12a) (" plus the
			// unknown-field label and ")".
			post = " (" + fieldAsString + ") (" + getMessage("expressions.fieldOperand.unknowFieldLabel", null) + ")";
			text = common + post;
			value = ExpressionValue.createInvalidValue();
			return value;
		}
		
		List<ExpressionValue> listExpressionValue = getActivityFieldManipulator().getAllValuesFromFieldId(fieldId);
		// "0" is what is returned when the list is empty or its first value is neither decimal nor
		// date/time.
		ConstantOperand resultMax = new ConstantOperand("0");
		
		if(!listExpressionValue.isEmpty()){
			// Only the first element's type is checked, and every element is then converted the
			// same way, so a later value that does not parse as a double makes Double.parseDouble
			// throw.
			if(listExpressionValue.get(0).isDecimalValue()){
				String[] convertedListOfValues	= transformListExpressionValueInStringArrayValues(listExpressionValue);
				double[] convertedArrayValues = convertStringArrayToDoubleArray(convertedListOfValues);
				// The isEmpty guard above keeps NumberUtils.max from receiving an empty array,
				// which it rejects; for example 3.5, 7 and 2 give 7.0.
				double maxOfTheList	 =  NumberUtils.max(convertedArrayValues);
				// String.valueOf(double) keeps a decimal point, so a maximum of 7 appears as
				// "7.0".
				resultMax = new ConstantOperand(String.valueOf(maxOfTheList).toString());
			}else if(listExpressionValue.get(0).isYearMonthDayValue() || listExpressionValue.get(0).isTimeValue()){
				
				long[] convertedArrayValues = convertDateToLongArrayTimeMillis(listExpressionValue);
				// Comparing epoch milliseconds orders dates and times chronologically.
				long maxOfTheListTimeMillis	 = NumberUtils.max(convertedArrayValues);
				Date maxDateOfTheList = new Date(maxOfTheListTimeMillis);
				SectionFieldValuesConverter converter = new SectionFieldValuesConverter();
				String maxDateOfTheListFormated ="";
				// The first element's type selects the two formatting flags passed to the
				// converter.
				if(listExpressionValue.get(0).isTimeValue()){
					maxDateOfTheListFormated = converter.convertDateToFormatedText(maxDateOfTheList,false,true);
				}else{
					maxDateOfTheListFormated = converter.convertDateToFormatedText(maxDateOfTheList,true,false);
				}
				resultMax = new ConstantOperand(maxDateOfTheListFormated);
			}
		}
		// The description reads like the max label, the field description, then the result in
		// parentheses, for example "<max> Weight (7.0)".
		this.text = getMessage("expr.macro.max", null) + " " + fieldDescription + " " + "(" + resultMax.getValue() + ")";
		value = resultMax.getValue();
		return value;
	}
	

	/**
	 * Each value's toString output is used as-is, which is later fed into Double.parseDouble.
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
