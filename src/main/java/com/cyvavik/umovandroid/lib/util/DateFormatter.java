/*
 * Converts java.util.Date values to and from several string layouts: localized short date and time
 * for display, a 14-digit internal form "yyyyMMddHHmmss", the database forms "yyyy-MM-dd", "HH:mm"
 * or both joined by a space, and "yyyy-MM-dd HH:mm:ss" through a Joda formatter. Database strings
 * are first checked by the matchesWith…Pattern methods, which rely on compareValueWithDatePattern.
 * Only after that does convertValidDBFormatToDate split the string and copy each part onto a
 * Calendar. The String-to-String helpers chain a parse and a format, and return an empty string
 * when the parse yields null. Calendars created here use the default time zone.
 */
package com.cyvavik.umovandroid.lib.util;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.LocalDateTime;

public class DateFormatter {

	/**
	 * Prints and parses "yyyy-MM-dd HH:mm:ss" with a four-digit year and two-digit fields; the
	 * text carries no time zone and no fractional seconds.
	 */
	public static final DateTimeFormatter isoFormat = new DateTimeFormatterBuilder()
		.appendYear(4, 4)
		.appendLiteral("-")
		.appendMonthOfYear(2)
		.appendLiteral("-")
		.appendDayOfMonth(2)
		.appendLiteral(" ")
		.appendHourOfDay(2)
		.appendLiteral(":")
		.appendMinuteOfHour(2)
		.appendLiteral(":")
		.appendSecondOfMinute(2)
		.toFormatter();
	
	public String convertDateToStringLocalizedFormat(Date date) {
		return convertDateToStringLocalizedFormat(date, Locale.getDefault());
	}
	
	public String convertDateToStringLocalizedFormat(Date date, Locale locale) {
		if(date!=null){
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			
			// Rebuilds the date at midnight so that only the day part reaches the formatter.
			Date dateWithoutTime = new GregorianCalendar(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)).getTime();
			
			StringBuffer sb = new StringBuffer();
			DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
			// The FieldPosition records where the formatter wrote the year, so the next step can
			// replace exactly that span.
			FieldPosition p = new FieldPosition(DateFormat.YEAR_FIELD);
			
			sb = df.format(dateWithoutTime.getTime(), sb, p);			
			// Overwrites the year span with the full year, so a short pattern that prints a
			// two-digit year, such as "05/01/24", ends up as "05/01/2024".
			sb = sb.replace(p.getBeginIndex(), p.getEndIndex(), String.valueOf(calendar.get(Calendar.YEAR)));
			
			return sb.toString();			
		}
		return "";
	}
	
	public String convertTimeToStringLocalizedFormat(Date date) {
		return convertTimeToStringLocalizedFormat(date, Locale.getDefault());
	}
	
	/**
	 * Formats a short, locale-dependent time; a null date gives an empty string, as in the other
	 * localized formatters.
	 */
	public String convertTimeToStringLocalizedFormat(Date date, Locale locale) {
		if (date != null)
			return DateFormat.getTimeInstance(DateFormat.SHORT, locale).format(date);
		return "";
	}
	
	public String convertDateAndTimeToStringLocalizedFormat(Date date) {
		return convertDateAndTimeToStringLocalizedFormat(date, Locale.getDefault());
	}
	
	public String convertDateAndTimeToStringLocalizedFormat(Date date, Locale locale) {
		if(date!=null)
			return  convertDateToStringLocalizedFormat(date, locale) + " " + convertTimeToStringLocalizedFormat(date, locale);
		return "";
	}
	
	/**
	 * Produces the 14-character internal form, with each part sent through formatValueToMask:
	 * month index 2 prints as "03" and hour 9 as "09". The date must not be null.
	 */
	public String convertDateAndTimeToStringInternalFormat(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		String year = formatValueToMask("0000", calendar.get(Calendar.YEAR));
		String month = formatValueToMask("00", calendar.get(Calendar.MONTH)+1);
		String day = formatValueToMask("00", calendar.get(Calendar.DAY_OF_MONTH));
		String hour = formatValueToMask("00", calendar.get(Calendar.HOUR_OF_DAY));
		String minute = formatValueToMask("00", calendar.get(Calendar.MINUTE));
		String second = formatValueToMask("00", calendar.get(Calendar.SECOND));

		return new StringBuffer(14).append(year).append(month).append(day).append(hour).append(minute).append(second).toString();				
	}	

	/**
	 * Hour, minute and second are set to zero, so the result always ends in "000000". Milliseconds
	 * are left unchanged, but they are never printed.
	 */
	public String convertDateToStringInternalFormat(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		
		return convertDateAndTimeToStringInternalFormat(calendar.getTime());
	}
	
	/**
	 * Converter Date ==> String no formato "yyyy-MM-dd hh:mm"
	 * @param date Object Date para ser convertido.
	 * @param withDate boolean indicando se data deve ser exportada
	 * @param withTime boolean indicando se hora deve ser exportada
	 * @return Retorna String no formato "yyyy-MM-dd hh:mm"
	 */
	public String convertDateToStringDBFormat(Date date, boolean withDate, boolean withTime) {
		String year, month, day, hour, minute;
		
		// A date-only request gives "yyyy-MM-dd", a time-only request gives "HH:mm", and both are
		// joined by one space. Seconds are never written, and a null date or both flags false give
		// an empty string.
		StringBuffer toReturn = new StringBuffer();
		if(date!=null){

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			
			if (withDate){
				year = formatValueToMask("0000", calendar.get(Calendar.YEAR));
				month = formatValueToMask("00", calendar.get(Calendar.MONTH)+1);
				day = formatValueToMask("00", calendar.get(Calendar.DAY_OF_MONTH));
				
				toReturn.append(year).append('-');
				toReturn.append(month).append('-');
				toReturn.append(day);
			}
			
			if (withTime) {
				if (withDate)
					toReturn.append(' ');

				hour = formatValueToMask("00", calendar.get(Calendar.HOUR_OF_DAY));
				minute = formatValueToMask("00", calendar.get(Calendar.MINUTE));
				
				toReturn.append(hour).append(':')
						.append(minute);
			}
		}
		
		return toReturn.toString();
	}
	
	/**
	 * Reads fixed character ranges of the internal form. A null, short or non-numeric string makes
	 * substring or parseInt throw; the exception is swallowed and the method returns null.
	 * Characters after the fourteenth are ignored.
	 */
	public Date convertStringInternalFormatToDateAndTime(String value) {
	
		try{
			
			String year = value.substring(0, 4);
			String month = value.substring(4, 6);
			String day = value.substring(6, 8);
			String hour = value.substring(8, 10);
			String minute = value.substring(10, 12);
			String second = value.substring(12, 14);

			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, Integer.parseInt(year));
			calendar.set(Calendar.MONTH, Integer.parseInt(month)-1);
			calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
			calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
			calendar.set(Calendar.SECOND, Integer.parseInt(second));
			// The calendar starts from the current instant, so clearing milliseconds keeps two
			// parses of the same string equal. Calendar is lenient by default, so an out-of-range
			// part such as month "13" rolls into the next year instead of failing.
			calendar.set(Calendar.MILLISECOND, 0);

			return calendar.getTime();
			
		}
		catch (Exception e) {
		}
		
		return null;
		
	}	

	/**
	 * Keeps only the first eight characters and appends "000000" for midnight. Unlike the full
	 * parser, it throws on a null or shorter string instead of returning null.
	 */
	public Date convertStringInternalFormatToDate(String value) {
		
		String year = value.substring(0, 4);
		String month = value.substring(4, 6);
		String day = value.substring(6, 8);
		
		value = new StringBuffer().append(year).append(month).append(day).append("000000").toString(); 
	
		return convertStringInternalFormatToDateAndTime(value);
		
	}	
	
	public Date convertStringDBFormatToDate(String stringValue){
		// The 1970-01-01 base calendar supplies whatever the string lacks. A time-only "14:30"
		// yields that time on 1970-01-01, and a date-only string yields midnight.
		return convertStringDBFormatToDate(stringValue, getCalendarFromJanuaryFirstFrom1970());
	}
	
	// Tries the date, time and date-and-time patterns in that order
	public Date convertStringDBFormatToDate(String stringValue, Calendar calendar){
		// A null string, or one matching none of the three patterns, returns null. The given
		// calendar is modified in place, and fields absent from the string keep its values.
		Date toReturn = null;
		if(matchesWithDatePattern(stringValue)){
			toReturn = convertValidDBFormatToDate(stringValue, true, false, calendar);
		}else if(matchesWithTimePattern(stringValue)){
			toReturn = convertValidDBFormatToDate(stringValue, false, true, calendar);
		}else if(matchesWithDateAndTimePattern(stringValue)){
			toReturn = convertValidDBFormatToDate(stringValue, true, true, calendar);
		}
		return toReturn;
	}
	
	/**
	 * Converte o formato de data e hora padrao para Date
	 */
	public Date convertStringDBFormatToDate(String stringValue, boolean withDate, boolean withTime) {
		return convertStringDBFormatToDate(stringValue, withDate, withTime, getCalendarFromJanuaryFirstFrom1970());
	}
	
	/**
	 * The flags choose which single pattern must match; with both flags false nothing can match,
	 * and the result is null.
	 */
	public Date convertStringDBFormatToDate(String stringValue, boolean withDate, boolean withTime, Calendar calendar) {
		if(stringValue!=null){
			Date toReturn = null;
			boolean matchesWithPattern = false;
			if(withDate&&withTime)
				matchesWithPattern = matchesWithDateAndTimePattern(stringValue);
			if(withDate&&!withTime)
				matchesWithPattern = matchesWithDatePattern(stringValue);
			if(!withDate&&withTime)
				matchesWithPattern = matchesWithTimePattern(stringValue);
			if(matchesWithPattern){
				toReturn = convertValidDBFormatToDate(stringValue, withDate, withTime, calendar);
			}
			return toReturn;
		}
		return null;
	}
	
	/**
	 * Expects the 14-character internal form and shows it as a localized date plus time, or ""
	 * when it can't be parsed.
	 */
	public String convertStringInternalFormatToStringLocalizedFormat(String value){
	
		Date date = convertStringInternalFormatToDateAndTime(value);
		if(date!=null)
			return convertDateAndTimeToStringLocalizedFormat(date);
		return "";
		
	}
	
	/**
	 * Accepts any of the three database patterns; a time-only input therefore shows the base
	 * 1970-01-01 date.
	 */
	public String convertStringDateDBFormatToStringLocalizedFormat(String value){
	
		Date date = convertStringDBFormatToDate(value);
		if(date!=null)
			return convertDateToStringLocalizedFormat(date);
		return "";
		
	}
	
	/**
	 * Accepts only a bare "HH:mm" string.
	 */
	public String convertStringTimeDBFormatToStringLocalizedFormat(String value){
	
		Date date = convertStringDBFormatToDate(value, false, true);
		if(date!=null)
			return convertTimeToStringLocalizedFormat(date);
		return "";
		
	}
		
	
	/**
	 * Copies characters 8 to 11 of the internal form as "HH:mm" without checking them; strings
	 * shorter than 12 characters throw.
	 */
	public String convertStringInternalFormatToStringTimeDBFormat(String value){
	
		String hour = value.substring(8, 10);
		String minute = value.substring(10, 12);
	
		StringBuffer stringBuffer = new StringBuffer();
	
		stringBuffer.append(hour).append(':').append(minute);
		
		return stringBuffer.toString();	
	}
	
	/**
	 * Reformats the first eight characters as "yyyy-MM-dd" without validating them.
	 */
	public String convertStringInternalFormatToStringDateDBFormat(String value){
		
		String year = value.substring(0, 4);
		String month = value.substring(4, 6);
		String day = value.substring(6, 8);
		
		StringBuffer stringBuffer = new StringBuffer();
	
		stringBuffer.append(year).append('-').append(month).append('-').append(day);
		
		return stringBuffer.toString();	
	}	
	
	/**
	 * A new calendar is built on each call because convertValidDBFormatToDate writes into the
	 * calendar it receives. Sharing one would carry fields over from one conversion to the next.
	 */
	protected Calendar getCalendarFromJanuaryFirstFrom1970() {
		Calendar calendarFromJanuaryFirstFrom1970 = Calendar.getInstance();
		calendarFromJanuaryFirstFrom1970.set(Calendar.YEAR, 1970);
		calendarFromJanuaryFirstFrom1970.set(Calendar.MONTH, 0);
		calendarFromJanuaryFirstFrom1970.set(Calendar.DAY_OF_MONTH, 1);
		calendarFromJanuaryFirstFrom1970.set(Calendar.HOUR_OF_DAY, 0);
		calendarFromJanuaryFirstFrom1970.set(Calendar.MINUTE, 0);
		calendarFromJanuaryFirstFrom1970.set(Calendar.SECOND, 0);
		calendarFromJanuaryFirstFrom1970.set(Calendar.MILLISECOND, 0);
		
		return calendarFromJanuaryFirstFrom1970;
	}

	/**
	 * Splits a date-and-time string at its first space. If there is no space, or the space is the
	 * last character, both parts become null and the method returns null.
	 */
	private Date convertValidDBFormatToDate(String stringValue, boolean withDate, boolean withTime, Calendar calendar) {
		Date toReturn = null;
		
		if(stringValue!=null){
			
			stringValue = stringValue.trim();

			String date = "";			 
			String time = "";
			
			if (withDate&&withTime) {
				int index = stringValue.indexOf(' ');
				if ((index != -1) && (index != (stringValue.length() - 1))) {
					date = stringValue.substring(0, index);
					time = stringValue.substring(index + 1);
				}
				else{
					date = null;
					time = null;
				}
			}
			else if(withDate){
				time = "";
				date = stringValue;
			}
			else if(withTime){
				date = "";
				time = stringValue;	
			}
			else{
				date = null;
				time = null;
			}
			
			if (date != null && time != null) {

				try {
					// Thanks to the length checks, an empty part leaves the calendar's own fields
					// in place. The month text is 1-based while Calendar months are 0-based, hence
					// the minus one.
					if (date.length() == 10) {
						calendar.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
						calendar.set(Calendar.MONTH, Integer.parseInt(date.substring(5, 7)) - 1);
						calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(8)));
					}

					if (time.length() == 5) {
						calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
						calendar.set(Calendar.MINUTE, Integer.parseInt(time.substring(3, 5)));
					}
					
				} catch (NumberFormatException e) {
					// A NumberFormatException is only printed, and the calendar is still returned
					// as a date with whatever fields were already set.
					System.out.println(" *** Erro: " + e.toString());
				}

				toReturn = calendar.getTime();
				
			}
		}
		
		return toReturn;
	}	
	
	/**
	 * Left-pads with the mask's leading characters, or keeps only the rightmost digits: ("00", 7)
	 * gives "07" and ("00", 123) gives "23".
	 */
	private String formatValueToMask(String mask, int value) {

		String stringValue = Integer.toString(value);
		
		if(stringValue.length()>mask.length())
			stringValue = stringValue.substring(stringValue.length()-mask.length());
		else if(stringValue.length()<mask.length()){
			stringValue = mask.substring(0, mask.length()-stringValue.length())+stringValue;
		}
		
		return stringValue;
	}
	
	public boolean matchesWithDatePattern(String dateString){
		if(dateString!=null)
			return compareValueWithDatePattern(dateString.trim(), "nnnn-nn-nn");
		return false;
	}
	
	public boolean matchesWithTimePattern(String timeString){
		if(timeString!=null)
			return compareValueWithDatePattern(timeString.trim(), "nn:nn");
		return false;
	}
	
	private boolean matchesWithDateAndTimePattern(String dateAndTimeString){
		if(dateAndTimeString!=null){
			boolean matchWithPattern = compareValueWithDatePattern(dateAndTimeString.trim(), "nnnn-nn-nn nn:nn");
			return matchWithPattern;
		}
		return false;
	}

	/**
	 * The lengths must be equal, each 'n' in the pattern needs a digit, and every other character
	 * must match literally. For example, "12:5" against "nn:nn" fails on length.
	 */
	private boolean compareValueWithDatePattern(String dateString, String datePattern) {
		if (dateString.length() != datePattern.length()) return false;

		for (int i = 0; i < datePattern.length(); i++) {
			if (datePattern.charAt(i) == 'n') {
				if (!Character.isDigit(dateString.charAt(i))) return false;
			} else {
				if (datePattern.charAt(i) != dateString.charAt(i)) return false;				
			}	
		}

		return true;
	}
	
	/**
	 * Returns the Calendar constant, where 1 is Sunday and 7 is Saturday.
	 */
	public int getDayOfWeekByDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.DAY_OF_WEEK);
	}
	
	public String parseDateToISOFormat(Date date) {

		// Takes the date's local fields in the default time zone, so the text matches what a local
		// Calendar shows.
		LocalDateTime dateTime = LocalDateTime.fromDateFields(date);

		return dateTime.toString(isoFormat);
	}
	
	public Date parseISOFormatToDate(String iso_date) {

		// Text that does not match isoFormat makes Joda throw IllegalArgumentException; a match is
		// converted to a Date in the default time zone.
		return isoFormat.parseLocalDateTime(iso_date).toDate();
	}	

}
