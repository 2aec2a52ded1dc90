package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.SectionService;

/**
 * "Next section" of an accelerated activity on the master groups and items screens: executes the
 * next mandatory section or, with none left, shows the sections list.
 */
public class ActionGoToNextMandatorySection extends ActionBehavior {

	private static final long serialVersionUID = 1L;

	public ActionGoToNextMandatorySection(Activity activity) {
		super(activity, true);
	}

	@Override
	public void run() {
		TaskExecutionManager manager = TaskExecutionManager.getInstance();
		Section currentSection = manager.getCurrentSection();
		Section nextMandatorySection = new SectionService(getActivity()).getNextMandatorySection(currentSection, manager.getCurrentSections());

		setActivityMustBeFinishedAfterAction(true);
		if (nextMandatorySection != null) {
			executeNewAction(new ActionExecuteSection(getActivity(), nextMandatorySection, currentSection));
		} else {
			executeNewAction(new ActionShowSections(getActivity()));
		}
	}
}
