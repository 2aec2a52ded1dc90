package com.cyvavik.umovandroid.type;

/**
 * The search view whose keyboard layout is being configured.
 */
public enum KeyboardViewToConfigure {
	TASKS,
	ITEMS
}
