/*
 * Holds the central id and description of a newly created location in static fields, so values set
 * through one instance are seen by every other; the id is 0 and the description null until set.
 */
package com.cyvavik.umovandroid.service;

public class NewLocationService {
	
	private static long newLocationCentralId;
	private static String newLocationDescription;
	
	public void setNewLocationCentralId(long newLocationCentralId) {
		NewLocationService.newLocationCentralId = newLocationCentralId;
	}
	
	public long getNewLocationCentralId() {
		return newLocationCentralId;
	}

	public void setNewLocationDescription(String newLocationDescription) {
		NewLocationService.newLocationDescription = newLocationDescription;
	}

	public String getNewLocationDescription() {
		return newLocationDescription;
	}

}
