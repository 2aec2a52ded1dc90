/*
 * Guards editing a section chosen from the section and conference screen. If a predecessor section
 * is already completed, a message from the section service is shown. Otherwise control passes to
 * the next action given by the caller.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.SectionService;

public class ActionEditSectionFromSectionAndConferenceScreen extends LinkedAction {

	private Section selectedSection;
	private LinkedAction nextAction;
	private SectionService sectionService;
	
	public ActionEditSectionFromSectionAndConferenceScreen(Activity activity,
			Section selectedSection,LinkedAction nextAction) {
		super(activity);
		this.sectionService = new SectionService(this.getActivity());
		this.selectedSection = selectedSection;
		this.nextAction = nextAction;
	}

	@Override
	public void doAction() {
		// When this check blocks the edit, the supplied next action is dropped and only the
		// message is set.
		if(sectionService.hasCompletedPredecessorSection(this.selectedSection)){
			String message = sectionService.getMessageForCompletedDependentSection(selectedSection);
			this.getResult().setMessage(message);
		}else{
			this.getResult().setNextAction(nextAction);
		}
		
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}

}
