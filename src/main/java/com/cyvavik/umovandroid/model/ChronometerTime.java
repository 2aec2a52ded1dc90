/*
 * Holds an elapsed time as hours, minutes, seconds and milliseconds. It is filled from text, a
 * count of seconds or a count of milliseconds, and read back as HH:mm:ss text or as a millisecond
 * total. Every setter goes through setHourMinuteAndSecond, which zeroes milliseconds and caps any
 * hour above 23. Text that fits neither accepted form resets all four fields to zero.
 */
package com.cyvavik.umovandroid.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

public class ChronometerTime {

	private int hours;
	private int minutes;
	private int seconds;
	private int milliseconds;

	@Override
	public String toString() {

		// The fields are put on today's calendar and formatted, so only the time of day shows and
		// milliseconds are dropped.
		Calendar now = Calendar.getInstance();

		now.set(Calendar.HOUR_OF_DAY, hours);
		now.set(Calendar.MINUTE, minutes);
		now.set(Calendar.SECOND, seconds);

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

		return sdf.format(now.getTime());
	}

	/**
	 * Example: 1:02:03.004 gives 3600000 + 120000 + 3000 + 4 = 3723004. Hours never exceed 23
	 * after any setter, so the total stays below 86,400,000.
	 */
	public int toTotalMilliseconds() {
		int total = 0;

		total += hours * 60 * 60 * 1000;
		total += minutes * 60 * 1000;
		total += seconds * 1000;
		total += milliseconds;

		return total;
	}

	public void setValueAsString(String value) {

		// The clock form is tested first, so "12:30:00" is read as a clock. A bare digit string
		// such as "90" takes the seconds path and becomes 00:01:30.
		if (isFormattedWithHourMinuteAndSecond(value)) {
			setValueAsFormattedHourMinuteAndSecond(value);

		} else if (isFormattedWithASingleNumber(value)) {

			try {

				// The regex allows any number of digits, so a string too long for a long throws
				// here and the time resets.
				final long totalSeconds = Long.parseLong(value);
				setValueAsTotalSeconds(totalSeconds);

			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
				reset();
			}
		} else {
			reset();
		}
	}

	public void setValueAsTotalSeconds(long totalSeconds) {

		// Example: 3725 seconds gives hour 1, minute 2, second 5.
		final long hour = totalSeconds / 3600;
		final long minute = (totalSeconds / 60) % 60;
		final long second = totalSeconds % 60;

		setHourMinuteAndSecond((int) hour, (int) minute, (int) second);
	}

	public void setValueAsTotalMilliseconds(long totalMilliseconds) {

		// Example: 3723004 ms gives 1 h, 2 min and 3 s here, and 4 ms below.
		final long hour = totalMilliseconds / (3600 * 1000);
		final long minute = (totalMilliseconds / (60 * 1000)) % 60;
		final long second = (totalMilliseconds / 1000) % 60;

		setHourMinuteAndSecond((int) hour, (int) minute, (int) second);

		// This runs after the helper because the helper zeroes milliseconds.
		milliseconds = (int) (totalMilliseconds % 1000);
	}

	public void reset() {
		this.seconds = 0;
		this.minutes = 0;
		this.hours = 0;
		this.milliseconds = 0;
	}

	private void setValueAsFormattedHourMinuteAndSecond(String value) {

		// This is only reached after the regex check, so the split always gives three numeric
		// parts.
		final String[] parts = value.split(":");

		setHourMinuteAndSecond(Integer.parseInt(parts[0]), Integer
				.parseInt(parts[1]), Integer.parseInt(parts[2]));
	}

	private void setHourMinuteAndSecond(int hour, int minute, int second) {
		this.seconds = second;
		this.minutes = minute;
		this.hours = hour;
		this.milliseconds = 0;

		// Limit to 23:59:59
		if (this.hours > 23) {
			this.seconds = 59;
			this.minutes = 59;
			this.hours = 23;
		}
	}

	private boolean isFormattedWithHourMinuteAndSecond(String value) {
		return matchesWithRegex(value,
				"^(([0-1][0-9])|(2[0-3])):[0-5][0-9]:[0-5][0-9]$");
	}

	private boolean isFormattedWithASingleNumber(String value) {
		return matchesWithRegex(value, "^[0-9]+$");
	}

	/**
	 * The pattern is compiled on every call, and matches() must cover the whole string.
	 */
	private boolean matchesWithRegex(String value, String regex) {

		final Pattern pattern = Pattern.compile(regex);

		return pattern.matcher(value).matches();
	}
}
