package com.cyvavik.umovandroid.type;

/**
 * The screen the data checking screen was opened from, so going back returns to it.
 */
public enum ActivityCheckDataPreviousFlow {
	UNSPECIFIED,
	SECTION_FIELDS,
	COMPLETED_HISTORICALS_LIST
}
