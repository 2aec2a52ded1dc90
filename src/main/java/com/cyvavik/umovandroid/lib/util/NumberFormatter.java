/*
 * Holds a number parsed from user text as a plain decimal string and formats it to a fixed count
 * of decimal places, with optional truncation or half-even rounding. The constructor normalizes
 * the input once into normalizedValue. The toString overloads then read it through
 * roundingValueNumericField and formatDecimalValue. The remaining methods are stateless
 * conversions between minute or millisecond counts and "HH:mm" or "HH:mm:ss" text.
 */
package com.cyvavik.umovandroid.lib.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.concurrent.TimeUnit;

import org.joda.time.format.PeriodFormatterBuilder;
import org.joda.time.Duration;

public class NumberFormatter {

	/**
	 * Plain decimal text without trailing zeros. It is empty when the input was blank or
	 * unparsable, and null after the no-argument constructor.
	 */
	private String normalizedValue;
	
	
	public NumberFormatter(String value){		
		if(value != null && value.length() != 0) {		
			try {								
    			// Commas become dots and blanks are removed before parsing, so "1 234,500"
    			// normalizes to "1234.5". Text with two separators, such as "1.000,00", fails both
    			// attempts and becomes "".
    			normalizedValue = new BigDecimal(removeBlankCharacters(value.replace(',','.')),MathContext.UNLIMITED).stripTrailingZeros().toPlainString();							    		
			} catch (Exception e) {				
				try {
					// The second attempt rounds to 34 significant digits.
					normalizedValue = new BigDecimal(removeBlankCharacters(value.replace(',','.')),MathContext.DECIMAL128).stripTrailingZeros().toPlainString();	
				} catch (Exception e1) {					
					normalizedValue = "";
				}			
    		}
		}else{
			normalizedValue = "";
		}		
	}
	
	public NumberFormatter(){}
	
	@Override
	public String toString() {
		return normalizedValue;
	}
	
	public String toString(int decimalPlaces, boolean truncateDecimalValues){
		return toString(decimalPlaces,truncateDecimalValues,false);		
	}
	
	public String toString(int decimalPlaces, boolean truncateDecimalValues, boolean roundValue){		
		try {						
			// With rounding, the value is first set to decimalPlaces using half-even, so "2.345"
			// at two places becomes "2.34". An empty normalizedValue makes that step throw
			// NumberFormatException, which yields "".
			return formatDecimalValue(roundValue ? roundingValueNumericField(toString(),decimalPlaces) : normalizedValue,decimalPlaces, truncateDecimalValues);				
		} catch (NumberFormatException e){
			return "";
		}		
	}
	
	private String removeBlankCharacters(String value){
		value = value.trim();
		StringBuffer newValue = new StringBuffer();
		for(int i=0; i < value.length();i++){
			char atual = value.charAt(i);
			if ((atual == ' ') || (atual == '\t') || (atual == '\n'))
				continue;
			else
				newValue.append(atual);
		}
		return newValue.toString();
	}

	/**
	 * Pads missing decimals with zeros, and cuts extra decimals only when truncate is set. For
	 * example, "1.5" at 3 places gives "1.500", and "1.2345" at 2 gives "1.23" when truncated but
	 * stays "1.2345" otherwise. At 0 places "7" stays "7", because the trailing dot is removed.
	 */
	private String formatDecimalValue(String valueToFormate,int decimalPlaces, boolean truncate){
		if ((valueToFormate != null) && (valueToFormate.trim().length() > 0))  {
			String decimalFormattedValue = valueToFormate;			
			boolean isNegativeValue = false;
			if (decimalFormattedValue.startsWith("-")){
				decimalFormattedValue = decimalFormattedValue.substring(1);
				if (!decimalFormattedValue.equals("0")) isNegativeValue = true;
			}
			if (decimalFormattedValue.indexOf(".") == -1)
				decimalFormattedValue += ".";
			if (decimalFormattedValue.startsWith("."))
				decimalFormattedValue = "0" + decimalFormattedValue;
			if (decimalFormattedValue.substring(decimalFormattedValue.indexOf('.')+1).length() > decimalPlaces){
				if (truncate)
					decimalFormattedValue = decimalFormattedValue.substring(0, decimalFormattedValue.indexOf('.')+decimalPlaces+1);
			}else{			
				while (decimalFormattedValue.substring(decimalFormattedValue.indexOf('.')+1).length() != decimalPlaces)
					decimalFormattedValue = decimalFormattedValue + "0";
			}			
			if (decimalFormattedValue.endsWith("."))
				decimalFormattedValue = decimalFormattedValue.substring(0, decimalFormattedValue.length()-1);
			boolean isZero = (decimalFormattedValue.length() == 1) && (Integer.parseInt(decimalFormattedValue) == 0);			
			// The minus sign is restored only when the formatted digits are non-zero, so "-0.001"
			// truncated to two places gives "0.00".
			if (isNegativeValue && !isZero){
				if (decimalFormattedValue.indexOf(".") == -1) 
					decimalFormattedValue = "-" + decimalFormattedValue;
				else
					if (new BigDecimal(decimalFormattedValue).signum() != 0)
						decimalFormattedValue = "-" + decimalFormattedValue;
			}
			return decimalFormattedValue;
		}
		return valueToFormate;
	}	
	
	public String roundingValueNumericField(String value, int decimals){		
		BigDecimal bigDecimal = new BigDecimal(value);
		return bigDecimal.setScale(decimals,RoundingMode.HALF_EVEN).toPlainString();                 
	}
	
	/**
	 * Splits the absolute count into whole hours and remaining minutes, so 135 gives "02:15". With
	 * invertSignal, any count below 1, zero included, gets a leading "-".
	 */
	public String convertMinutesToHourAndMinutes(long minutes, boolean invertSignal) {
		long absolute = Math.abs(minutes);
		long hours = TimeUnit.MINUTES.toHours(absolute);
		long remainMinutes = absolute - TimeUnit.HOURS.toMinutes(hours);
		return ((minutes < 1) && invertSignal)?String.format("-%02d:%02d", hours, remainMinutes) : String.format("%02d:%02d", hours, remainMinutes);
	}
	
	/**
	 * Joda's Duration.toPeriod keeps only hours, minutes, seconds and millis, so hours are not
	 * capped at 24. For example, 90061000 ms prints as "25:01:01", and the milliseconds are
	 * dropped.
	 */
	public String convertMillisecondsToHoursMinutesAndSeconds(long milliseconds){
		Duration durationHms = Duration.millis(milliseconds);

		return new PeriodFormatterBuilder().printZeroAlways().minimumPrintedDigits(2).appendHours().appendSeparator(":").appendMinutes().appendSeparator(":").appendSeconds().toFormatter().print(durationHms.toPeriod());
	}
	
	/**
	 * Expects at least three colon-separated integer parts, so "01:30:05" gives 5405000 ms. Fewer
	 * parts or non-numeric text throw.
	 */
	public long getMillisecondsFromHoursMinutesAndSeconds(String hms) {
		String []timeArray = StringUtils.split(hms, ":", false, false, false);
		int hours = Integer.parseInt(timeArray[0]);
		int minutes = Integer.parseInt(timeArray[1]);
		int seconds = Integer.parseInt(timeArray[2]);
		
		return TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(minutes) + TimeUnit.SECONDS.toMillis(seconds);
	}
	
}
