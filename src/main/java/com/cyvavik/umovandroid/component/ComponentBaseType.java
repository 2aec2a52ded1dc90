/*
 * Names each component base kind and ties it to a fixed integer code; ComponentsFactory reads such
 * a code from a Parcel to choose which component class to restore.
 */
package com.cyvavik.umovandroid.component;

public enum ComponentBaseType {

	QUALIFICATION_BASE_COMPONENT(1),
	LIST_BASE_COMPONENT(2),
	SECTION_BASE_COMPONENT(3),
	LOGIC_BASE_COMPONENT(4),
	LINEAR_DISTANCE_BASE_COMPONENT(5),
	AUDIO_RECORDER_BASE_COMPONENT(6),
	TIME_BASE_COMPONENT(7),
	ADDRESS_BASE_COMPONENT(8),
	DATE_BASE_COMPONENT(9), 
	TEXTBOX_BASE_COMPONENT(10),
	GEOCOORDINATE_BASE_COMPONENT(11),
	CHRONOMETER_BASE_COMPONENT(12),
	IMAGE_BASE_COMPONENT(13),
	LABEL_BASE_COMPONENT(14),
	CAROUSEL_BASE_COMPONENT(15),
	MULTIMEDIA_BASE_COMPONENT(16),
	DOCUMENT_BASE_COMPONENT(17), 
	VIDEO_RECORDER_COMPONENT(18);
	

	private int type;
	
	private ComponentBaseType(int type) {
		this.type = type;
	}
	

	/**
	 * Scans every constant in declaration order and returns null for any code without a constant,
	 * such as 0 or 19.
	 */
	public static ComponentBaseType parseByType(int type) {
		for (ComponentBaseType componentType : ComponentBaseType.values()) {
			if (componentType.getType() == type)
				return componentType;
		}				
		return null;
	}	
	
	public int getType() {
		return this.type;
	}
}
