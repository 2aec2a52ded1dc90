/*
 * The one content field type for sharing: a multimedia URL.
 */
package com.cyvavik.umovandroid.type;

public enum ShareContentFieldType {
	SHARE_MULTIMEDIA_URL
}
