package com.cyvavik.umovandroid.type;

/**
 * How an ActionMessage is shown: a simple dialog, a dialog asking for confirmation, or a toast.
 */
public enum ActionMessageType {
	SIMPLE,
	CONFIRMATION,
	TOAST
}
