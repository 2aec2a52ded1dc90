/*
 * Reads and clears the saved return section and resets the current components. It then finishes
 * the screen and chains to executing the saved section, or to the sections list when none was
 * saved.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Section;

/**
 * Returns to the section that was being executed when a section field opened another section to
 * select an item in it.
 */
public class ActionGoToSectionBeforeSelectItemOfAnotherSectionBySectionFieldType extends LinkedAction {

	public ActionGoToSectionBeforeSelectItemOfAnotherSectionBySectionFieldType(Activity activity) {
		super(activity, true);
	}

	@Override
	public void doAction() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		Section sectionBefore = taskExecutionManager.getSectionBeforeSelectItemOfAnotherSectionBySectionFieldType();
		Section currentSection = taskExecutionManager.getCurrentSection();
		// The saved section is cleared right after it is read, so a later return does not reopen
		// it. The current components are also dropped from the shared state.
		taskExecutionManager.clearSectionBeforeSelectItemOfAnotherSectionBySectionFieldType();
		taskExecutionManager.setCurrentComponents(null);

		getResult().setFinishActivity(true);
		if (sectionBefore != null) {
			// currentSection was read before anything was cleared and is passed to
			// ActionExecuteSection along with the target section.
			getResult().setNextAction(new ActionExecuteSection(getActivity(), sectionBefore, currentSection));
		} else {
			getResult().setNextAction(new ActionShowSections(getActivity()));
		}
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}
}
