/*
 * Entity for one menu row: an icon Bitmap, a description, the LinkedAction to run, and flags
 * marking it as a header, a divider, or as showing counts of historicals pending sync or of
 * pending messages. It can also point to an ActivityType and an ActivityTask. It only holds these
 * values; drawing the row and running the action are left to its users.
 */
package com.cyvavik.umovandroid.model;

import android.graphics.Bitmap;

import com.cyvavik.umovandroid.action.LinkedAction;

/**
 * Entidade que simula um item para ser exibido em um menu
 * 
 * 
 */
public class MenuItem extends BaseEntity {

	private static final long serialVersionUID = 1L;
	/**
	 * Holds the Bitmap reference as given, so the same image object is shared with whoever set it.
	 */
	private Bitmap icon;
	private String description;
	private LinkedAction action;
	private boolean menuHeader;
	private boolean showCountHistoricalsPendingSync;
	private boolean showCountMessagesPending;
	private ActivityType activityType;
	/**
	 * Header and divider are separate booleans, and nothing here stops both being true.
	 */
	private boolean divider;
	private ActivityTask activityTask;

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isMenuHeader() {
		return menuHeader;
	}

	public boolean isShowCountHistoricalsPendingSync() {
		return showCountHistoricalsPendingSync;
	}

	public void setMenuHeader(boolean menuHeader) {
		this.menuHeader = menuHeader;
	}

	public void setShowCountHistoricalsPendingSync(boolean showCountHistoricalsPendingSync) {
		this.showCountHistoricalsPendingSync = showCountHistoricalsPendingSync;
	}

	public boolean isShowCountMessagesPending() {
		return showCountMessagesPending;
	}

	public void setShowCountMessagesPending(boolean showCountMessagesPending) {
		this.showCountMessagesPending = showCountMessagesPending;
	}

	public LinkedAction getAction() {
		return action;
	}

	public void setAction(LinkedAction action) {
		this.action = action;
	}

	public ActivityType getActivityType() {
		return activityType;
	}

	public void setActivityType(ActivityType activityType) {
		this.activityType = activityType;
	}

	public boolean isDivider() {
		return divider;
	}

	public void setDivider(boolean divider) {
		this.divider = divider;
	}

	public ActivityTask getActivityTask() {
		return activityTask;
	}

	public void setActivityTask(ActivityTask activityTask) {
		this.activityTask = activityTask;
	}
}
