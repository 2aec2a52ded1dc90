package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.FieldHistoricalService;

/**
 * An item chosen on the material design items screen. An item of a section that allows duplicates
 * and already has answers opens its earlier answers; any other item is executed. When the items
 * come from a section field of another section, that section is kept to return to.
 */
public class ActionOnSelectItemFromAdapter extends LinkedAction {

	private int position;
	private Section section;
	private Item item;
	private boolean comingFromSectionFieldType;
	private Section parentSection;

	public ActionOnSelectItemFromAdapter(Activity activity, int position, Section section, Item item, boolean comingFromSectionFieldType, Section parentSection) {
		super(activity, false);
		this.position = position;
		this.section = section;
		this.item = item;
		this.comingFromSectionFieldType = comingFromSectionFieldType;
		this.parentSection = parentSection;
	}

	@Override
	public void doAction() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		taskExecutionManager.setIndexOfLastSelectedItem(position);
		taskExecutionManager.setWhereTheSearchComes(0);

		if (comingFromSectionFieldType) {
			taskExecutionManager.setSectionBeforeSelectItemOfAnotherSectionBySectionFieldType(parentSection);
		}

		boolean mustShowEarlierAnswers = section.isAllowDuplicateItems()
				&& new FieldHistoricalService(getActivity()).hasSomeHistoricalFromSectionAndItem(section.getId(), item.getId(), taskExecutionManager);

		if (mustShowEarlierAnswers) {
			getResult().setNextAction(new ActionShowListFieldHistoricalsDuplicateItems(getActivity(), item));
		} else {
			getResult().setNextAction(new ActionExecuteItem(getActivity(), item, position, section));
		}
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}
}
