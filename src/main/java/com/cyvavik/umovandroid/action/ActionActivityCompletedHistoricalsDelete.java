/*
 * Deletes the completed activity historicals the user ticked. With none ticked it shows a message;
 * otherwise it shows a confirmation whose callback does the deletion. After removing the
 * historicals and their children, it drops a task's completed execution record only when none of
 * that task's historicals is still waiting to be sent. It then closes the screen if every item was
 * deleted, or trims the list and refreshes it.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.TaskExecutionHistoricalService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.view.ActivityCompletedHistoricals;

import java.util.ArrayList;
import java.util.List;

public class ActionActivityCompletedHistoricalsDelete extends LinkedAction {

	private List<ActivityHistorical> activityHistoricals;

	public ActionActivityCompletedHistoricalsDelete(Activity activity, List<ActivityHistorical> activityHistoricals) {
		super(activity, true);
		this.activityHistoricals = activityHistoricals;
	}

	@Override
	public void doAction() {
		final List<ActivityHistorical> selectedHistoricals = new ArrayList<>();
		for (ActivityHistorical historical : activityHistoricals) {
			if (historical.isSelectedToBeDeleted()) {
				selectedHistoricals.add(historical);
			}
		}

		if (selectedHistoricals.isEmpty()) {
			getResult().setMessage(LanguageService.getValue(getActivity(), "general.selectAtLeastOneActivityTaskToDelete"));
		} else {
			ActionMessage.ActionMessageCallback actionMessageCallback = new ActionMessage.ActionMessageCallback() {
				@Override
				public void onMessageDismissed(boolean ok) {
					if (ok) {
						TaskExecutionHistoricalService taskExecutionHistoricalService = new TaskExecutionHistoricalService(getActivity());
						ActivityHistoricalReadyToBeSentService activityHistoricalReadyToBeSentService = new ActivityHistoricalReadyToBeSentService(getActivity());
						
                        activityHistoricalReadyToBeSentService.deleteHistoricalsAndChildsByActivityHistoricals(selectedHistoricals);
						
						for (ActivityHistorical activityHistorical : selectedHistoricals) {
							long taskId = activityHistorical.getTaskId();
							// A task keeps its completed record while other historicals of the
							// same task remain ready to be sent. A task id shared by several
							// selected items is checked once per item.
							if(!activityHistoricalReadyToBeSentService.thereAreHistoricalsReadyToBeSentByTaskId(taskId)){
								taskExecutionHistoricalService.deleteCompletedByTaskId(taskId);
							}
						}

						// Equal sizes mean every item was selected: 3 of 3 closes the screen,
						// while 2 of 3 leaves one row after the list is trimmed.
						if (activityHistoricals.size() == selectedHistoricals.size()) {
							getActivity().finish();
						} else {
							// The shared list is trimmed and the adapter refreshed on the UI
							// thread. The activity is cast to the completed historicals screen, so
							// this action must be started from that screen.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									for (ActivityHistorical activityHistorical : selectedHistoricals) {
										activityHistoricals.remove(activityHistorical);
									}
									((ActivityCompletedHistoricals) getActivity()).refreshAdapter();
								}
							});
						}
					}
				}
			};
			ActionMessage actionMessage = new ActionMessage(null, LanguageService.getValue(getActivity(), "general.confirmDeleteSelectedActivitiesTask"), ActionMessageType.CONFIRMATION,
					actionMessageCallback);
			getResult().setMessage(actionMessage);
		}
	}

	@Override
	public void undoAction() {

	}

	@Override
	public void saveStateForRestore() {

	}

}
