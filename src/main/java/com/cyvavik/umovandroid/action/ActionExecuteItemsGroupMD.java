/*
 * Material design variant of the items-group action: instead of opening the list activity, it
 * reloads the items inside the given ItemsFragmentMD on the UI thread. The false passed to the
 * parent constructor is its synchronize flag.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;

public class ActionExecuteItemsGroupMD extends ActionExecuteItemsGroup {

	protected ItemsFragmentMD itemsFragment;

	public ActionExecuteItemsGroupMD(Activity activity, ItemsFragmentMD itemsFragment) {
		super(activity, false);
		this.itemsFragment = itemsFragment;
	}

	@Override
	protected void showItemsList() {
		loadItemsOnFragment();
		
	}
	
	
	private void loadItemsOnFragment() {
		// The fragment calls are posted with runOnUiThread, so they run on the main thread
		// whichever thread doAction ran on.
		getActivity().runOnUiThread(new Runnable(){
			
			@Override
			public void run() {
				itemsFragment.setLastMasterAndItemGroupSelected();
				itemsFragment.loadItems(false, null);
			}
			
		});
		
	}

}
