package com.cyvavik.umovandroid.model;

/**
 * An element shown in an alert dialog list, with the icon it is shown with.
 */
public interface Listable {

	int getDrawableResourceId();

	boolean mustLoadIconByRecordOnAlertDialogList();

	String getUrlIconDownloadForAlertDialogList();

	boolean mustReturnIconThroughGetDrawableResourceId();
}
