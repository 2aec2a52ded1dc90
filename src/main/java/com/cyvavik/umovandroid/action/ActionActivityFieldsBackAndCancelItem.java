/*
 * Cancels an item in the current section and, once the cancel succeeds, picks where to go. When
 * the interface toggle checked below is on, it uses the fields-quit action going backward and
 * carries over whether to return to sections and conference. Otherwise it goes to the item list
 * when the execution uses one, or else to the section list.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Item;

public class ActionActivityFieldsBackAndCancelItem extends ActionCancelItem {

	public ActionActivityFieldsBackAndCancelItem(Activity activity, Item item, int cancellationReason) {
		super(activity, item, cancellationReason, TaskExecutionManager.getInstance().getCurrentSection());
	}

	@Override
	protected void executeSuccessfulFlowAfterCancel() {
		if (featureToggle.isEnableLaRepublicaInterface()) {
			ActionQuitFieldsScreen actionQuitFieldsScreen = new ActionQuitFieldsScreen(getActivity(), ActionQuitFieldsScreen.Direction.DIRECTION_BACKWARD, true);
			actionQuitFieldsScreen.setMustBackToSectionsAndConference(mustBackToSectionsAndConference);
			getResult().setNextAction(actionQuitFieldsScreen);
		} else if (TaskExecutionManager.getInstance().isUsingItemList()) {
			getResult().setNextAction(new ActionShowItemsMD(getActivity()));
		} else {
			// Goes to the section list with the only-one-register option turned off.
			goToSections(false);
		}
	}

	private void goToSections(boolean showSectionsListWithOnlyOneRegister) {
		ActionShowSections actionShowSections = new ActionShowSections(getActivity());
		actionShowSections.setShowSectionsListWithOnlyOneRegister(showSectionsListWithOnlyOneRegister);
		getResult().setNextAction(actionShowSections);
	}
}
