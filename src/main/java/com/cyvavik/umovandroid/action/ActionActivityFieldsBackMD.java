/*
 * Handles the back command on the fields screen by picking the next action in the chain and
 * storing it, or a message, on the result. On any page but the first it just steps back one page.
 * On the first page it branches on whether the current section was opened through a section field,
 * whether the user changed a value, whether an item or section list is in use, and on the
 * consultation flags. The two setters must be called before doAction, because their values are
 * only copied into the item-cancel and previous-page actions it builds.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;

import java.util.List;

/**
 * Both constructor constraints are attached to the action; the constructor also creates its own
 * service instances bound to the given activity.
 */
public class ActionActivityFieldsBackMD extends LinkedAction {
	/**
	 * The initializer is always overwritten by the constructor argument.
	 */
	private boolean isConsultationSection = false;
	private boolean isFirstPage;
	private int currentPage;
	private SectionService sectionService;
	private ExecutionStateService executionStateService;
	/**
	 * Stays null unless setMediaComponents is called; it is passed through as is to the
	 * cancel-item and previous-page actions.
	 */
	private List<TTComponent> mediaComponents;
	private boolean mustBackToSectionsAndConference;
	private boolean isConsultationActivity;
	
	/**
	 * currentPage is kept only to hand to the previous-page action when isFirstPage is false.
	 */
	public ActionActivityFieldsBackMD(Activity activity, boolean isFirstPage, boolean isConsultationSection, boolean isConsultationActivity, int currentPage) {
		super(activity, true);
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));
		
		this.isFirstPage = isFirstPage;
		this.isConsultationSection = isConsultationSection;
		this.isConsultationActivity = isConsultationActivity;
		this.currentPage = currentPage;
		executionStateService = new ExecutionStateService(getActivity());
		sectionService = new SectionService(getActivity());
	}

	/**
	 * Back leaves no local state to back up, so restore and undo are empty.
	 */
	@Override
	public void saveStateForRestore() {}

	@Override
	public void undoAction() {}

	/**
	 * Leaves exactly one outcome on the result: a next action, or in the mandatory-item case only
	 * a message.
	 */
	@Override
	public void doAction() {
		if (isFirstPage) {
			// Section-field branch: whether the item can be cancelled depends on whether the user
			// edited anything on this screen.
			if (TaskExecutionManager.getInstance().currentSectionOpennedBySectionFieldType()) {
				if(FieldsPagesManager.getInstance().getValueChanged().isValueChangedByUser()) {
					
					// A mandatory item with user edits only gets the cannot-be-cancelled message
					// and no next action, so the user stays on the screen.
					if (TaskExecutionManager.getInstance().getCurrentItem().isMandatory())
						getResult().setMessage(getActivity().getResources().getString(R.string.itemCantBeCancelled));
					else
						cancelItemGoToOtherSection();
					
				} else {
					
					// With no user edits, incomplete section, subgroup and item data is cleared
					// first, so the section completeness check that follows sees the cleaned state
					// before navigating back.
					executionStateService.clearIncompleteSectionSubgroupAndItemInformation();
					Task currentTask = TaskExecutionManager.getInstance().getCurrentTask();
					Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();
					ActivityHistorical currentActivityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();
					sectionService.verifySectionIsCompleted(currentTask, currentSection, currentActivityHistorical, TaskExecutionManager.getInstance());
					goToSectionBeforeSelectItemOfAnotherSectionBySectionFieldType();
				}
			} else {
				
				// If an item list or a section list was in use, back cancels the current item;
				// otherwise there is nothing to go back to but the activity itself.
				if (wasThereItemsOnSection() || wasThereSectionsOnActivityTask()) {
				
					if (isConsultationSection)
						cancelItemAndGoBackWithoutAskConfirmation();
					else
						cancelItemIfNecessary();
					
				} else {
					// The consultation activity path cancels the activity task directly, and every
					// other case returns to the activity list.
					if(isConsultationActivity)
						cancelActivityWithoutAskConfirmation();
					else
						cancelOrSuspendActivity();
					
				}
				
			}
		} else {
			backToPreviousPage();
		}
	}

	private boolean wasThereItemsOnSection() {
		return TaskExecutionManager.getInstance().isUsingItemList();
	}
	
	private boolean wasThereSectionsOnActivityTask() {
		return TaskExecutionManager.getInstance().isUsingSectionList();
	}
	
	/**
	 * Builds the same cancel action as cancelItemAndGoBackWithoutAskConfirmation; the two differ
	 * only in the integer argument, 4 here and 0 there.
	 */
	private void cancelItemIfNecessary() {
		ActionActivityFieldsBackAndCancelItem action = new ActionActivityFieldsBackAndCancelItem(getActivity(), TaskExecutionManager.getInstance().getCurrentItem(),
				4);
		action.setMustBackToSectionsAndConference(mustBackToSectionsAndConference);
		action.setMediaComponents(mediaComponents);
		getResult().setNextAction(action);
	}

	private void backToPreviousPage() {
		ActionActivityFieldsBackToPreviousPage action = new ActionActivityFieldsBackToPreviousPage(getActivity(), currentPage);
		action.setMediaComponents(mediaComponents);
		getResult().setNextAction(action);
	}

	private void cancelItemAndGoBackWithoutAskConfirmation() {
		ActionActivityFieldsBackAndCancelItem action = new ActionActivityFieldsBackAndCancelItem(getActivity(), TaskExecutionManager.getInstance().getCurrentItem(),
				0);
		action.setMustBackToSectionsAndConference(mustBackToSectionsAndConference);
		action.setMediaComponents(mediaComponents);
		getResult().setNextAction(action);
	}
	
	private void cancelOrSuspendActivity() {
		getResult().setNextAction(new ActionBackToActivities(getActivity()));
	}	
	
	private void cancelActivityWithoutAskConfirmation() {
		getResult().setNextAction(new ActionCancelActivityTask(getActivity(), false, false, null));
	}
	
	private void goToSectionBeforeSelectItemOfAnotherSectionBySectionFieldType() {
		getResult().setNextAction(new ActionGoToSectionBeforeSelectItemOfAnotherSectionBySectionFieldType(getActivity()));
	}
	
	/**
	 * Uses a different cancel action than the item-list paths and passes neither media components
	 * nor the sections-and-conference flag.
	 */
	private void cancelItemGoToOtherSection() {
		getResult().setNextAction(new ActionActivityGoToOtherSectionAndCancelItem(getActivity(), TaskExecutionManager.getInstance().getCurrentItem(),
				2));
	}

	public void setMediaComponents(List<TTComponent> mediaComponents) {
		this.mediaComponents = mediaComponents;
	}
	
	public void setMustBackToSectionsAndConference(boolean mustBackToSectionsAndConference) {
		this.mustBackToSectionsAndConference = mustBackToSectionsAndConference;
	}
}
