/*
 * Pairs a tip text with a photo number; they start as null and 0 until their setters run.
 */
package com.cyvavik.umovandroid.model;

public class PhotoTip {
	private String tip;
	private int photoNumber;
	
	public PhotoTip() {
	}
	
	public void setTip(String tip) {
		this.tip = tip;
	}
	public String getTip() {
		return tip;
	}
	public void setPhotoNumber(int photoNumber) {
		this.photoNumber = photoNumber;
	}
	public int getPhotoNumber() {
		return photoNumber;
	}	
}
