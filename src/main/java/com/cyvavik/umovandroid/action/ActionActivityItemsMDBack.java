/*
 * Handles going back from the items list. If the section has unapplied edits, it asks for
 * confirmation first. It then goes to the section list or back to the activities list, depending
 * on the execution mode.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.type.ActionMessageType;

public class ActionActivityItemsMDBack extends LinkedAction {

	public ActionActivityItemsMDBack(Activity activity) {
		super(activity);
	}

	@Override
	public void doAction() {
		SectionService sectionService = new SectionService(getActivity());
		
		// testa se tem edições pendentes
		if (sectionService.hasPendingEditions()) {
			getResult().setMessage(new ActionMessage("", 
					LanguageService.getValue(getActivity(), "item.sectionFieldsOnListItemsNotAppliedMessage"), 
					ActionMessageType.CONFIRMATION, 
					new ActionMessage.ActionMessageCallback() {
						
						@Override
						public void onMessageDismissed(boolean confirmed) {
							if (confirmed) {
								// Declining leaves no next action set, so the user stays on the
								// items list.
								executeNextAction();
							}
						}
			}));
		} else {
			executeNextAction();
		}
	}

	private void executeNextAction() {
		// When the task uses a section list, back goes to the sections screen; otherwise it goes
		// straight to the activities list.
		if (TaskExecutionManager.getInstance().isUsingSectionList()) {
			ActionShowSections actionShowSections = new ActionShowSections(getActivity());
			getResult().setNextAction(actionShowSections);
		} else {
			getResult().setNextAction(new ActionBackToActivities(getActivity()));
		}
	}
	
	@Override
	public void undoAction() {
		// não é necessário, pois não altera dados
	}

	@Override
	public void saveStateForRestore() {
		// não é necessário, pois não altera dados
	}
}
