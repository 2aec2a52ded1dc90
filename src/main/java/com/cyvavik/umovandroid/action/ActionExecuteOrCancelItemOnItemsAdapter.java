/*
 * Chosen for a tap on an item in the items adapter. A section that allows duplicate items runs the
 * item again through ActionExecuteItem. Any other section chains ActionCancelItem for that item
 * instead.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;

public class ActionExecuteOrCancelItemOnItemsAdapter extends LinkedAction {

	private Section section;
	
	private Item item;
	
	private ItemsFragmentMD itemsFragment;
	
	
	public ActionExecuteOrCancelItemOnItemsAdapter(Activity activity, Section section, Item item, ItemsFragmentMD itemsFragment) {
		super(activity);
		this.section = section;
		this.item = item;
		this.itemsFragment = itemsFragment;
	}


	@Override
	public void doAction() {
		
		if(this.section.isAllowDuplicateItems()){
			this.getResult().setNextAction(new ActionExecuteItem(this.getActivity(), this.item, this.section));
		}
		else{
			ActionCancelItem cancelItemAction = new ActionCancelItem(this.getActivity(), this.item, this.section);
			// Only the cancel path gets the fragment; ActionExecuteItem is built without it.
			cancelItemAction.setItemsFragment(this.itemsFragment);
			this.getResult().setNextAction(cancelItemAction);
		}
		
	}


	@Override
	public void saveStateForRestore() {}


	@Override
	public void undoAction() {}

}
