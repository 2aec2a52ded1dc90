/*
 * Converts section field values between stored text and typed values. Dates go through
 * DateFormatter's database format, booleans through caller-given identifiers, and list choices
 * become their index in a list of internal constants.
 */
package com.cyvavik.umovandroid.lib.util;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;

import java.util.Date;
import java.util.List;

public class SectionFieldValuesConverter {
	
	public Date convertFormatedTextToDate(String value){
		DateFormatter df = new DateFormatter();
		return df.convertStringDBFormatToDate(value);
	}
	
	public Date convertFormatedTextToDate(String value, boolean isDateTypeWithDate, boolean isDateTypeWithHour){
		DateFormatter df = new DateFormatter();
		return df.convertStringDBFormatToDate(value, isDateTypeWithDate, isDateTypeWithHour);
	}
	
	public String convertDateToFormatedText(Date date, boolean isDateTypeWithDate, boolean isDateTypeWithHour){
		DateFormatter df = new DateFormatter();
		return df.convertDateToStringDBFormat(date, isDateTypeWithDate, isDateTypeWithHour);
	}
	
	/**
	 * Returns true only for an exact, case-sensitive match with trueIdentifier; null, blank or any
	 * other text gives false.
	 */
	public boolean convertStringValueToBoolean(String value, String trueIdentifier, String falseIdentifier){
		if((value == null) || (value.trim().length() == 0)){
			return false;
		} else if (value.equals(trueIdentifier)){
			return true;
		} else {
			return false;
		}
	}
	
	public int getIndexOfValueFromList(String value, List<String> values){
		int result = -1;
		if(values != null){
			result = values.indexOf(value);
		}
		return result;
	}
	
	/**
	 * For a value holding models, returns the index in internalConstantValues of the first model,
	 * in model order, whose alternativeId matches. For example, alternativeIds "B","A" against
	 * constants "A","B" give 1. No match or a null list gives -1, and a value without models is
	 * matched by its text form.
	 */
	public int getIndexOfExpressionValueFromList(ExpressionValue value, List<String> internalConstantValues){
		List<SimpleModel> models = value.toList();
		if(models.size() > 0){
			int result = -1;
			boolean isFound = false;
			if(internalConstantValues != null){
				for(int i=0; i < models.size(); i++){
					for(int j=0; j < internalConstantValues.size(); j++){
						if(models.get(i).getAlternativeId().equals(internalConstantValues.get(j))){
							result = j;
							isFound = true;
							break;
						}
					}
					if(isFound){
						break;
					}	
				}	
			}
			return result;
		}else{
			return getIndexOfValueFromList(value.toString(), internalConstantValues);			
		}		
	}		
	
	public String convertBooleanToString(boolean value, String trueIdentifier, String falseIdentifier){
		if(value){
			return trueIdentifier;
		} else {
			return falseIdentifier;
		}
	}	
	
}
