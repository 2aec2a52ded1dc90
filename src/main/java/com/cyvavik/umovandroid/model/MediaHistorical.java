/*
 * Record of one media file belonging to an activity. It links the file to task, activity and
 * activity historical ids and holds its path, identifier, media type and number. It tracks
 * transfer progress through bytes sent, last package sent and a completed flag, plus a sync
 * counter, and can hold earlier photo bytes. It implements AutoIncrementIndex and prints as its
 * media number.
 */
package com.cyvavik.umovandroid.model;

import com.cyvavik.umovandroid.model.interfaces.AutoIncrementIndex;

import java.io.Serializable;

/**
 * Armazena os dados referentes as midias de uma atividade
 * 
 * 
 */
public class MediaHistorical extends BaseEntity implements AutoIncrementIndex, Serializable {

	private static final long serialVersionUID = 1L;
	private long taskId;
	private long activityId;
	private long activityHistoricalId;
	private String fileNameWithPath;
	private long syncCounter;
	private String identifier = "";
	/**
	 * Starts at 0 and holds a plain int code; this class gives the values no meaning.
	 */
	private int mediaType = 0;
	private int mediaNumber;
	/**
	 * Stored and returned as the same array reference, so changes made through either side are
	 * shared.
	 */
	private byte[] oldPhoto;
	private boolean mediaByMediaField;
	/**
	 * bytesSent and lastPackageSent are ints, so this byte count cannot go past Integer.MAX_VALUE.
	 */
	private int bytesSent;
	private int lastPackageSent;
	private boolean completed;

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}

	public long getActivityId() {
		return activityId;
	}

	public void setFileNameWithPath(String fileNameWithPath) {
		this.fileNameWithPath = fileNameWithPath;
	}

	public String getFileNameWithPath() {
		return fileNameWithPath;
	}

	public void setSyncCounter(long syncCounter) {
		this.syncCounter = syncCounter;
	}

	public long getSyncCounter() {
		return syncCounter;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setMediaNumber(int mediaNumber) {
		this.mediaNumber = mediaNumber;
	}

	public int getMediaNumber() {
		return mediaNumber;
	}

	/**
	 * Prints the media number, so 3 becomes "3" and lists show numbers rather than file paths.
	 */
	@Override
	public String toString() {
		return String.valueOf(getMediaNumber());
	}

	public void setActivityHistoricalId(long activityHistoricalId) {
		this.activityHistoricalId = activityHistoricalId;
	}

	public long getActivityHistoricalId() {
		return activityHistoricalId;
	}

	public void setMediaByMediaField(boolean mediaByMediaField) {
		this.mediaByMediaField = mediaByMediaField;
	}

	public boolean isMediaByMediaField() {
		return mediaByMediaField;
	}

	public int getBytesSent() {
		return bytesSent;
	}

	public void setBytesSent(int bytesSent) {
		this.bytesSent = bytesSent;
	}

	public int getLastPackageSent() {
		return lastPackageSent;
	}

	public void setLastPackageSent(int lastPackageSent) {
		this.lastPackageSent = lastPackageSent;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public byte[] getOldPhoto() {
		return oldPhoto;
	}

	public void setOldPhoto(byte[] oldPhoto) {
		this.oldPhoto = oldPhoto;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
}
