/*
 * Mutable holder for one selectable option: an image resource id, a description and details text,
 * a LinkedAction, and a flag telling callers whether that action runs on the current thread.
 */
package com.cyvavik.umovandroid.model;

import com.cyvavik.umovandroid.action.LinkedAction;

public class SimpleOptionModel {
	
	/**
	 * An int that stays 0 until setResourceImageId is called.
	 */
	private int resourceImageId;
	private String description;
	private String details;
	private LinkedAction action;
	private String urlIconDownload; 
	private String urlDefaultIconDownload;
	
	/**
	 * Defaults to false; the class only stores the flag.
	 */
	private boolean executeActionOnCurrentThread;
	
	public String getUrlDefaultIconDownload() {
		return urlDefaultIconDownload;
	}

	public String getUrlIconDownload() {
		return urlIconDownload;
	}

	public int getResourceImageId() {
		return resourceImageId;
	}
	
	public void setResourceImageId(int resourceImageId) {
		this.resourceImageId = resourceImageId;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public LinkedAction getAction() {
		return action;
	}

	public void setAction(LinkedAction action) {
		this.action = action;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public boolean isExecuteActionOnCurrentThread() {
		return executeActionOnCurrentThread;
	}

	public void setExecuteActionOnCurrentThread(boolean executeActionOnCurrentThread) {
		this.executeActionOnCurrentThread = executeActionOnCurrentThread;
	}
	
	
	
}
