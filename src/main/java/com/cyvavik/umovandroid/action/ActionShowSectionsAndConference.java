/*
 * Decides whether to open the section list screen or go straight to running one section, and
 * records the chosen sections in the shared TaskExecutionManager singleton. doAction clears any
 * earlier section execution, then stores the sections and a flag saying whether more than one is
 * visible. If the list screen is not forced, a single visible section, or an automatic section
 * when automatic execution is requested, queues ActionExecuteSection as the next action. Every
 * other case puts an intent for ActivitySectionsAndConference on the result. saveStateForRestore
 * snapshots the manager's sections and flag so that undoAction can write them back.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.view.ActivitySectionsAndConference;

import java.util.ArrayList;
import java.util.List;

public class ActionShowSectionsAndConference extends LinkedAction {

	/**
	 * May be null. In that case setCurrentSections loads it from the manager's current activity
	 * task the first time doAction runs.
	 */
	private List<Section> sections;
	private boolean mustExecuteAutomaticSection;
	private SectionService sectionService;
	/**
	 * Read from TaskExecutionManager by saveStateForRestore and written back by undoAction; they
	 * stay null/false if saveStateForRestore was never called.
	 */
	private List<Section> backupOfCurrentSections;
	private boolean backupOfUsingSectionListFlag;
	
	/**
	 * When true, doAction always opens the list screen and skips both the single-section and
	 * automatic-section shortcuts.
	 */
	private boolean showSectionsListWithOnlyOneRegister;

	public ActionShowSectionsAndConference(Activity activityOrigin, List<Section> sections) {
		super(activityOrigin, true);
		this.sections = sections;
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));
		sectionService = new SectionService(getActivity());
	}

	@Override
	public void doAction() {
		TaskExecutionManager.getInstance().clearSectionExecution();
		setCurrentSections();
		if (showSectionsListWithOnlyOneRegister) {
			showSectionsAndConference();
		}
		else {
		    // Filters again; setCurrentSections filtered the same list only to compute the flag.
		    // With zero visible sections the size check below fails, so control reaches the
		    // automatic or list branch.
		    List<Section> sectionsFiltered = sectionService.getVisibleSections(sections);
			if (thereIsOnlyOneSection(sectionsFiltered)) {
			    executeSection(sectionsFiltered.get(0), false);
			} else {
				if (mustExecuteAutomaticSection) {
					// Searched among the manager's current sections, which setCurrentSections has
					// just set to this.sections.
					Section automaticSection = sectionService.getSectionMustExecuteAutomatically(TaskExecutionManager.getInstance().getCurrentSections());
					if (automaticSection == null) {
						showSectionsAndConference();
					}
					else {
						executeSection(automaticSection, true);						
					}
				} else {
					showSectionsAndConference();
				}
			}
		}
	}
	
	private void setCurrentSections() {
		if (sections == null) {
			sections = sectionService.retrieveSectionsFromActivity(TaskExecutionManager.getInstance().getCurrentActivityTask()).getQueryResult();
		}
		TaskExecutionManager.getInstance().setCurrentSections(sections);
		// For example, 3 visible sections give true, while 1 or 0 give false. executeSection may
		// overwrite this value afterwards.
		TaskExecutionManager.getInstance().setUsingSectionList(sectionService.getVisibleSections(sections).size() > 1);
	}

	private boolean thereIsOnlyOneSection(List<Section> sectionsFiltered) {
		return sectionsFiltered.size() == 1;
	}

	private void executeSection(Section section, boolean isAutomaticSectionExecution) {
		// Replaces the flag from setCurrentSections: false for the single-section shortcut, true
		// for an automatic execution.
		TaskExecutionManager.getInstance().setUsingSectionList(isAutomaticSectionExecution);
		getResult().setNextAction(new ActionExecuteSection(getActivity(), section));
	}

	protected void showSectionsAndConference() {
		Intent intent = new Intent(getActivity(), ActivitySectionsAndConference.class);
		intent.putExtra("ActivitySectionsAndConference.EXTRA_ACTIVITY_TASK_DESCRIPTION", TaskExecutionManager.getInstance().getCurrentActivityTask().getDescription());
		intent.putExtra("ActivitySectionsAndConference.EXTRA_IS_CONSULTATION_ACTIVITY_TASK", TaskExecutionManager.getInstance().getCurrentActivityTask().isConsultation());
		intent.putExtra("ActivitySectionsAndConference.EXTRA_HAS_COLLECTED_DATA", TaskExecutionManager.getInstance().hasCollectedData());
		// The cast requires the manager's current sections to be an ArrayList; any other List type
		// throws ClassCastException here.
		intent.putExtra("ActivitySectionsAndConference.EXTRA_CURRENT_SECTIONS", (ArrayList<Section>) TaskExecutionManager.getInstance().getCurrentSections());
		intent.putExtra("ActivitySectionsAndConference.EXTRA_ACTIVITY_HISTORICAL_ID", TaskExecutionManager.getInstance().getCurrentActivityHistorical().getId());
		intent.putExtra("ActivitySectionsAndConference.EXTRA_TASK_DESCRIPTION", TaskExecutionManager.getInstance().getCurrentTask().getDescription());
		intent.putExtra("ActivitySectionsAndConference.EXTRA_TASK_ID", TaskExecutionManager.getInstance().getCurrentTask().getId());
		intent.putExtra("ActivitySectionsAndConference.EXTRA_READ_ONLY_MODE", false);
		intent.putExtra("ActivitySectionsAndConference.EXTRA_ALLOWS_SHARE_DATA", TaskExecutionManager.getInstance().getCurrentActivityTask().isShowShareDataOfDataCheckingButton());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getResult().setIntent(intent);
	}

	public void setMustExecuteAutomaticSection(boolean automaticSectionExecution) {
		this.mustExecuteAutomaticSection = automaticSectionExecution;
	}

	public void setShowSectionsListWithOnlyOneRegister(boolean showSectionsListWithOnlyOneRegister) {
		this.showSectionsListWithOnlyOneRegister = showSectionsListWithOnlyOneRegister;
	}

	@Override
	public void undoAction() {
		TaskExecutionManager.getInstance().setCurrentSections(backupOfCurrentSections);
		TaskExecutionManager.getInstance().setUsingSectionList(backupOfUsingSectionListFlag);
	}

	@Override
	public void saveStateForRestore() {
		backupOfCurrentSections = TaskExecutionManager.getInstance().getCurrentSections();
		backupOfUsingSectionListFlag = TaskExecutionManager.getInstance().isUsingSectionList();
	}
}
