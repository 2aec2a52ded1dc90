/*
 * Decides where the back button of the data-check screen leads. A blocked activity task only gets
 * a message. Otherwise the previous flow chooses between the section fields, the completed
 * historicals list, and either the section list or simply finishing the screen. Going back to
 * fields reopens the last visible page when field historicals still exist for the current section
 * and item, and otherwise restarts at page zero moving forward.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.type.ActivityCheckDataPreviousFlow;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;

public class ActionActivityCheckDataBack extends LinkedAction {

	private ActivityCheckDataPreviousFlow previousFlow;
	private boolean blockedActivity;

	public ActionActivityCheckDataBack(Activity activity, ActivityCheckDataPreviousFlow previousFlow, boolean blockedActivity) {
		super(activity);
		this.previousFlow = previousFlow;
		this.blockedActivity = blockedActivity;
	}

	@Override
	public void doAction() {
		if (blockedActivity) {
			getResult().setMessage(new ActionMessage(null, getActivity().getResources().getString(R.string.messageActivityTaskBlocked)));
		} else {
			// previousFlow must not be null here, because switching on a null enum throws.
			switch (previousFlow) {
				case SECTION_FIELDS:
					goBackToFields();
					break;
				case COMPLETED_HISTORICALS_LIST:
					getResult().setNextAction(new ActionShowCompletedHistoricals(getActivity()));
					break;
				// Any other flow returns to the section list when the execution uses one, and
				// otherwise closes this screen.
				default:
					if (TaskExecutionManager.getInstance().isUsingSectionList()) {
						getResult().setNextAction(new ActionShowSections(getActivity()));
					} else {
						getResult().setFinishActivity(true);
					}
					break;
			}

		}
	}

	private void goBackToFields() {
		if(isPreviousItemStillFilled()){
			goBackToLastPageOfFields();
		} else {
			goBackToFirstPageOfFields();
		}
	}

	private boolean isPreviousItemStillFilled() {

		Item previousItem = TaskExecutionManager.getInstance().getCurrentItem();

		Section section = TaskExecutionManager.getInstance().getCurrentSection();
		FieldHistoricalService service = new FieldHistoricalService(getActivity());
		// Needs a current item. The result says whether field historicals are still saved for that
		// item in the current section.
		boolean hasPreviousItem = service.hasFieldHistoricalsForSectionAndItemId(section, previousItem.getId());
		return hasPreviousItem;
	}

	private void goBackToLastPageOfFields() {
		Section section = TaskExecutionManager.getInstance().getCurrentSection();
		// Reopens the pages manager's last visible page in going-back mode.
		ActionShowFields actionShowFields = new ActionShowFields(this.getActivity(), FieldsPagesManager.getInstance().getLastVisiblePage(), ActionShowFields.MODE_GOING_BACK, true, section);
		getResult().setNextAction(actionShowFields);
	}

	private void goBackToFirstPageOfFields() {
		Section section = TaskExecutionManager.getInstance().getCurrentSection();
		ActionShowFields actionShowFields = new ActionShowFields(this.getActivity(), 0, ActionShowFields.MODE_GOING_FORWARD, false, section);
		getResult().setNextAction(actionShowFields);
	}

	@Override
	public void undoAction() {

	}

	@Override
	public void saveStateForRestore() {

	}

}
