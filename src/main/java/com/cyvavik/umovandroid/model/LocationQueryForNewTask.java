/*
 * Query settings used to find a location for a new task: description text and a
 * LocationSearchMode. Its Listable answers fix the icon to the task drawable and ask for no
 * per-record icon or URL.
 */
package com.cyvavik.umovandroid.model;

import com.cyvavik.twi.R;

public class LocationQueryForNewTask implements Listable {
	private String localDescription = "";
	private LocationSearchMode searchMode;

	public void setLocalDescription(String localDescription) {
		this.localDescription = localDescription;
	}

	public String getLocalDescription() {
		return localDescription;
	}

	public LocationSearchMode getSearchMode() {
		return searchMode;
	}

	public void setSearchMode(LocationSearchMode searchMode) {
		this.searchMode = searchMode;
	}

	/**
	 * Returns false, unlike LocationQueryResult, so Listable callers are told not to take the icon
	 * from getDrawableResourceId.
	 */
	@Override
	public boolean mustReturnIconThroughGetDrawableResourceId() {
		return false;
	}

	@Override
	public int getDrawableResourceId() {
		return R.drawable.icon_task;
	}

	@Override
	public boolean mustLoadIconByRecordOnAlertDialogList() {
		return false;
	}

	@Override
	public String getUrlIconDownloadForAlertDialogList() {
		return null;
	}

}
