package com.cyvavik.umovandroid.type;

/**
 * Which of the four task exhibition fields is meant.
 */
public enum TaskExhibitionFieldType {
	TASK_EXHIBITION_ONE,
	TASK_EXHIBITION_TWO,
	TASK_EXHIBITION_THREE,
	TASK_EXHIBITION_FOUR
}
