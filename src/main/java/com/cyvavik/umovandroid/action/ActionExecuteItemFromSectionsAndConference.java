package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;

/**
 * Edit of an item from the sections and conference screen: the item's section becomes current and
 * the item is executed; leaving its fields returns to the sections and conference screen.
 */
public class ActionExecuteItemFromSectionsAndConference extends LinkedAction {

	private Section section;
	private Item item;

	public ActionExecuteItemFromSectionsAndConference(Activity activity, Section section, Item item) {
		super(activity, true);
		this.section = section;
		this.item = item;
	}

	@Override
	public void doAction() {
		TaskExecutionManager.getInstance().setCurrentSection(section);

		ActionExecuteItem actionExecuteItem = new ActionExecuteItem(getActivity(), item, section);
		actionExecuteItem.setMustBackToSectionsAndConference(true);
		getResult().setNextAction(actionExecuteItem);
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}
}
