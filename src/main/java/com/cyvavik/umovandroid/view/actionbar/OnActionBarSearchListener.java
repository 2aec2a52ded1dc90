package com.cyvavik.umovandroid.view.actionbar;

import android.support.v7.widget.PopupMenu;

/**
 * Interface to help in configuration of the search box
 * at the top of the screen on ActionBar.
 *
 */
public interface OnActionBarSearchListener {
	
	/**
	 * Execute code based on the text on search box.
	 * 
	 * @param advancedMenuItems popup menu with the advanced search options
	 */
	public void doSearch(PopupMenu advancedMenuItems);

}
