/*
 * Levels of an execution log entry, declared from DEBUG up to ERROR.
 */
package com.cyvavik.umovandroid.type;

public enum UMovTroublesOnExecutionLogCategory {
	DEBUG,
	INFO,
	WARNING,
	ERROR
}
