/*
 * Validates the fields screen and then commits the current item's collected data. After validation
 * it first checks the device's automatic time settings, then either finishes the section, item
 * group and entity updates for an item that has field history or tells the user nothing was
 * filled. The final step is a protected hook that leaves the fields screen going forward, and
 * subclasses override it to go elsewhere. saveStateForRestore and undoAction back up and restore
 * the current components, because a successful save clears them.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.ItemGroupService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.RealimentationService;
import com.cyvavik.umovandroid.service.SectionService;

import java.util.List;

public class ActionActivityFieldsSave extends ActionActivityFieldsValidate {
	private boolean someScreenWasShowed = false;
	private List<TTComponent> backupComponents;
	private boolean mustBackToSectionsAndConference;

	public ActionActivityFieldsSave(Activity activity, int validationMode) {
		// Defaults someScreenWasShowed to true, so a missing history produces the plain
		// no-fields-filled message.
		this(activity, validationMode, true);
	}
	
	public ActionActivityFieldsSave(Activity activity, int validationMode, boolean someScreenWasShowed) {
		super(activity, validationMode);
		this.someScreenWasShowed = someScreenWasShowed;
	}

	@Override
	protected void executeSuccessfulFlowAfterValidate() {
		
		// When the phone parameters require automatic time zone and date settings, the only result
		// is the settings message action and nothing is saved.
		if(verifyIfAllowAutomaticTimeZoneAndDateAndTimeAndroidSettings())
			return;
		
		// Field history for the current section and item is what counts as saved data here;
		// without it, no completion work is done.
		if(itemHasSomeHistorical()) {
			ExecutionStateService executionStateService = new ExecutionStateService(getActivity());
			// Incomplete state is cleared before the completeness checks so they see the final
			// data; the section is checked before the item group, and entities are updated last.
			executionStateService.clearIncompleteSectionSubgroupAndItemInformation();
			Task currentTask = TaskExecutionManager.getInstance().getCurrentTask();
			Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();
			ActivityHistorical currentActivityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();
			ActivityTask currentActivityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
			ItemGroup currentItemGroup = TaskExecutionManager.getInstance().getCurrentItemGroup();
			Item currentItem = TaskExecutionManager.getInstance().getCurrentItem();
			new SectionService(getActivity()).verifySectionIsCompleted(currentTask, currentSection, currentActivityHistorical, TaskExecutionManager.getInstance());
			new ItemGroupService(getActivity()).verifyItemGroupIsCompleted(currentTask, currentActivityHistorical, currentSection, currentItemGroup, TaskExecutionManager.getInstance());
			new RealimentationService(getActivity()).updateEntitiesByCollectedData(currentTask, currentActivityTask, currentActivityHistorical, currentItem, false, TaskExecutionManager.getInstance());
			// Clearing the components ends this item's editing session; undoAction puts back the
			// list captured in saveStateForRestore.
			TaskExecutionManager.getInstance().setCurrentComponents(null);
			executeSuccessfulFlowAfterSave();
			
		} else {
			
			// If no screen was shown, the item had no fields to display, so after the message
			// closes the item is cancelled with argument 0 whatever the callback's isContinue
			// value is.
			if(someScreenWasShowed)
				getResult().setMessage(LanguageService.getValue(getActivity(), "message.noFieldsFilled"));
			else
				getResult().setMessage(new ActionMessage(null, LanguageService.getValue(getActivity(), "message.noFieldsToShow"), new ActionMessage.ActionMessageCallback(){
					@Override
					public void onMessageDismissed(boolean isContinue) {
						getResult().setNextAction(new ActionCancelItem(getActivity(), TaskExecutionManager.getInstance().getCurrentItem(), 
								0, TaskExecutionManager.getInstance().getCurrentSection()));
					}
				}));
		}
	}

	private boolean verifyIfAllowAutomaticTimeZoneAndDateAndTimeAndroidSettings() {
		if(new PhoneParametersService(getActivity()).mustAllowAutomaticTimeZoneAndDateAndTimeAndroidSettings()) {
			getResult().setNextAction(new ActionShowAutomaticTimeZoneAndDateAndTimeMessage(getActivity()));
			return true;
		}
		else
			return false;
	}

	@Override
	public void saveStateForRestore() {
		super.saveStateForRestore();
		backupComponents = TaskExecutionManager.getInstance().getCurrentComponents();
	}

	@Override
	public void undoAction() {
		super.undoAction();
		TaskExecutionManager.getInstance().setCurrentComponents(backupComponents);
	}
	
	private boolean itemHasSomeHistorical() {
		return new FieldHistoricalService(getActivity()).hasSomeHistoricalFromSectionAndItem(TaskExecutionManager.getInstance().getCurrentSection().getId(), TaskExecutionManager.getInstance().getCurrentItem().getId(), 
				TaskExecutionManager.getInstance());
	}

	/**
	 * Overridable final step; this default leaves the fields screen going forward and forwards the
	 * sections-and-conference flag.
	 */
	protected void executeSuccessfulFlowAfterSave(){
		ActionQuitFieldsScreen action = new ActionQuitFieldsScreen(getActivity(), ActionQuitFieldsScreen.Direction.DIRECTION_FORWARD, someScreenWasShowed);
		action.setMustBackToSectionsAndConference(mustBackToSectionsAndConference);
		getResult().setNextAction(action);
    }

	public void setMustBackToSectionsAndConference(boolean mustBackToSectionsAndConference) {
		this.mustBackToSectionsAndConference = mustBackToSectionsAndConference;
	}
}
