/*
 * Holds process-wide photo state: an image count, the number of the photo in progress, and a set
 * of photo numbers. updatePhotoCount loads the count, increments and decrements then adjust it,
 * and releaseInstance discards all of it.
 */
package com.cyvavik.umovandroid.manager;

import android.content.Context;

import com.cyvavik.umovandroid.service.MediaHistoricalService;

import java.util.Hashtable;

public class PhotoManager {

	private static PhotoManager instance;
	private Context context;
	private int photoCounter;
	private int photoNumber = 1;
	private Hashtable<Integer, Integer> photosNumbers = new Hashtable<Integer, Integer>();

	/**
	 * The context is stored only on creation; later calls keep the first context until
	 * releaseInstance clears it.
	 */
	public static PhotoManager getInstance(Context context) {
		if (instance == null) {
			instance = new PhotoManager();
			instance.context = context;
		}
		return instance;
	}

	public static void releaseInstance() {
		instance = null;
	}

	public int getPhotoCounter() {
		return photoCounter;
	}

	public void updatePhotoCount(long taskId, long activityTaskId) {
		// Replaces the counter with the size of the image query result for this task and activity
		// task.
		this.photoCounter = new MediaHistoricalService(context).retrieveActivityTaskImagesByTaskIdAndActivityTask(taskId, activityTaskId).getQueryResult().size();
	}

	public boolean hasPhotos() {
		return photoCounter > 0;
	}

	public void setPhotoNumber(int photoNumber) {
		this.photoNumber = photoNumber;
	}

	public boolean isFirstPhoto() {
		return this.photoNumber == 1;
	}

	public int getPhotoNumber() {
		return photoNumber;
	}

	public void incrementPhotoNumber() {
		this.photoNumber += 1;
	}

	public void decrementPhotoNumber() {
		this.photoNumber -= 1;
	}

	public void incrementPhotoCounter() {
		this.photoCounter += 1;
	}

	public void decrementPhotoCounter() {
		this.photoCounter -= 1;
	}

	/**
	 * Sets 0, not 1, so isFirstPhoto stays false until incrementPhotoNumber moves it to 1.
	 */
	public void startPhotoNumber() {
		this.photoNumber = 0;
	}

	public void putPhotoNumber( int number ){
		// Each number is stored as both key and value, so the table acts as a set and a repeated
		// number keeps one entry.
		this.photosNumbers.put( number , number);
	}

	public void removePhotoNumber(int number){
		this.photosNumbers.remove(number);
	}

	public Hashtable<Integer, Integer> getPhotosNumbers() {
		return photosNumbers;
	}

}
