/*
 * Decides what follows once an item group is chosen: it runs the section's default item straight
 * away, runs the only item of a one-item list, shows a no-items message, or shows the item list.
 * doAction reads the current task, section and group from the shared TaskExecutionManager
 * singleton and counts the items through ItemService. showItems then either chains an
 * ActionExecuteItem as the next action or moves on to the list path. saveStateForRestore records
 * the search text, the cached search result and the using-item-list flag, and undoAction writes
 * those three back. Subclasses override showItemsList to change how the list appears.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.SearchItemsSettingsService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.view.ActivityFieldsNew;
import com.cyvavik.umovandroid.view.ActivityItemsNew;

import java.util.List;

public class ActionExecuteItemsGroup extends LinkedAction {

	private ItemGroup currentGroup;

	private Section currentSection;

	private Task currentTask;

	private TaskExecutionManager taskExecutionManager;

	private SystemParametersService systemParametersService;

	private FeatureToggleService featureToggleService;

	private SearchItemsSettingsService searchItemsSettingsService;

	private ItemService itemService;

	/**
	 * Set only by countItemsToList. When the count step is skipped (old UI with quantity
	 * validation disabled, or new UI while a master group or group list is in use), it keeps its
	 * earlier value, which is 0 for a fresh instance, so mustExecuteItem is false and the list is
	 * shown.
	 */
	private int quantityOfItems;

	private String backupOfValueToFindOnItemsSearch;

	private List<Item> backupOfPreviousFoundItems;

	private boolean backupOfUsingItemListFlag;

	public ActionExecuteItemsGroup(Activity activity) {
		// Both constructors register the same two constraints; this one passes true as the
		// synchronize flag that the second constructor takes as a parameter.
		super(activity, true);
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));
	}
	
	public ActionExecuteItemsGroup(Activity activity, boolean needSynchronize) {
		super(activity, needSynchronize);
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));
	}

	@Override
	public void doAction() {

		// The default-item shortcut returns before any field is set. executeItem reads only the
		// manager, so nothing on this path needs those fields.
		if (TaskExecutionManager.getInstance().getCurrentSection().isUsesDefaultItem()) {

			Item item = TaskExecutionManager.getInstance().getCurrentSection().getDefaultItem();
			executeItem(item, false);

			return;
		}

		taskExecutionManager = TaskExecutionManager.getInstance();
		systemParametersService = new SystemParametersService(getActivity());

		featureToggleService = new FeatureToggleService();

		currentTask = TaskExecutionManager.getInstance().getCurrentTask();
		currentSection = TaskExecutionManager.getInstance().getCurrentSection();
		currentGroup = taskExecutionManager.getCurrentItemGroup();
		itemService = new ItemService(getActivity());

		if (featureToggleService.getFeatureToggle().isOldUIVersion()) {

			// When the host activity is ActivityFieldsNew, the last selected item index is kept;
			// any other host restarts it at 0.
			if (!(getActivity() instanceof ActivityFieldsNew)) {
				taskExecutionManager.setIndexOfLastSelectedItem(0);
			}

			// Clearing the search text and the cached result makes getItems reload from
			// ItemService instead of reusing an earlier search.
			taskExecutionManager.setValueToFindOnItemsSearch("");
			taskExecutionManager.setCurrentItemsSearchResult(null);

			if (!featureToggleService.getFeatureToggle().isDisableQuantityItemsValidationOnOldUi()) {

				quantityOfItems = itemService.countItemsToList(currentTask, currentSection, currentGroup);

				// With a count of 0 the list is never shown. The message's dismissal chains
				// ActionActivityItemsBack instead.
				if (quantityOfItems == 0) {

					configureNoItemsMessage();

				} else {

					showItems();
				}

			} else {

				showItems();
			}

		} else {

			// The new UI counts only when neither a master group list nor a group list is in use.
			// Otherwise showItems sees the old count and goes straight to the list.
			if (doNotUsesMasterGroupAndItemGroup()) {
				quantityOfItems = itemService.countItemsToList(currentTask, currentSection, currentGroup);
			}

			showItems();
		}

	}



	private void configureNoItemsMessage() {

		// The callback ignores the confirmed flag, so any dismissal chains the back action.
		getResult()
				.setMessage(getActivity().getResources().getString(R.string.noItems), new ActionMessage.ActionMessageCallback() {

					@Override
					public void onMessageDismissed(boolean confirmed) {

						getResult().setNextAction(new ActionActivityItemsBack(getActivity()));

					}
				});

	}



	@Override
	public void undoAction() {

		// Restores the values captured by saveStateForRestore. If that method was never called,
		// the backups are still null or false and those values are written instead.
		TaskExecutionManager.getInstance().setValueToFindOnItemsSearch(backupOfValueToFindOnItemsSearch);
		TaskExecutionManager.getInstance().setCurrentItemsSearchResult(backupOfPreviousFoundItems);

		TaskExecutionManager.getInstance().setUsingItemList(backupOfUsingItemListFlag);

	}

	@Override
	public void saveStateForRestore() {

		backupOfValueToFindOnItemsSearch = TaskExecutionManager.getInstance().getValueToFindOnItemsSearch();
		backupOfPreviousFoundItems = TaskExecutionManager.getInstance().getCurrentItemsSearchResult();

		backupOfUsingItemListFlag = TaskExecutionManager.getInstance().isUsingItemList();
	}

	
	private DataResult<Item> loadItems(SystemParametersService systemParametersService, ItemService itemService, Task task, Section section, ItemGroup group) {

		// The limit comes from the system parameters only when the section must go to the next
		// item; any other section asks for at most 2 items.
		int limitOfItems = section.isMustGoToNextItem() ? systemParametersService.getSystemParameters().getLimitListItems() : 2;

		return itemService.retrieveItemsForList(section, group,  task, limitOfItems, TaskExecutionManager.getInstance());

	}
	
	

	private boolean mustExecuteItem() {

		boolean mustExecuteItem = false;

		// The material design interface adds one condition: no master group list or group list may
		// be in use. For example, a count of 1 with a group list active gives false, and the list
		// is shown.
		if (featureToggleService.getFeatureToggle().isEnableMaterialDesignInterface()) {
			mustExecuteItem = quantityOfItems == 1 && doNotUsesMasterGroupAndItemGroup()
					&& !currentSection.isShowSingleItem() && !currentSection.isExecuteItemOnlyBySearch();
		} else {
			mustExecuteItem = quantityOfItems == 1 && !currentSection.isShowSingleItem()
					&& !currentSection.isExecuteItemOnlyBySearch();
		}

		return mustExecuteItem;
	}


	
	private boolean doNotUsesMasterGroupAndItemGroup() {
		
		boolean usingMasterGroupList = TaskExecutionManager.getInstance().isUsingMasterGroupList();
		boolean usingItemGroupList = TaskExecutionManager.getInstance().isUsingGroupList();
		
		return !usingMasterGroupList && !usingItemGroupList;
	}


	private void showItems() {
		// The search settings row for the section is created once, the first time its list or
		// single item is reached; later calls find it and skip creation.
		createSearchItemsSettings();

		// Task and section are read again from the manager, but currentGroup keeps the value set
		// in doAction.
		taskExecutionManager = TaskExecutionManager.getInstance();

		currentTask = TaskExecutionManager.getInstance().getCurrentTask();
		currentSection = TaskExecutionManager.getInstance().getCurrentSection();

		if (mustExecuteItem()) {

			List<Item> listOfLoadedItems = getItems();

			// Even when the count said 1, a null or empty load falls back to the no-items message.
			if (listOfLoadedItems != null && listOfLoadedItems.size() > 0) {

				Item item = listOfLoadedItems.get(0);

				executeItem(item, false);

			} else {

				configureNoItemsMessage();
			}

		} else {

			setUsingItemsListAndShowItems();
		}
	}

	private void createSearchItemsSettings() {
		
		Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();
		searchItemsSettingsService = new SearchItemsSettingsService(getActivity());

		if (!searchItemsSettingsService.existsSearchItemsSettingsBySectionId(currentSection.getId())) {
			searchItemsSettingsService.createSearchItemsSettingsBySection(currentSection);
		}
	}



	private List<Item> getItems() {
		
		List<Item> listOfLoadedItems = null;
		
		// A non-null cached result is returned as is. Otherwise the items are loaded once and
		// stored in the manager, so later calls reuse them until something clears the cache.
		if(taskExecutionManager.getCurrentItemsSearchResult() == null){
			
			DataResult<Item> itemsResult = loadItems(systemParametersService, itemService, currentTask, currentSection, currentGroup);
			
			taskExecutionManager.setCurrentItemsSearchResult(itemsResult.getQueryResult());
			
			listOfLoadedItems = itemsResult.getQueryResult();
			
		}else{
			listOfLoadedItems = taskExecutionManager.getCurrentItemsSearchResult();
		}
				
		return listOfLoadedItems;
	}



	private void executeItem(Item item, boolean isItemFromList) {

		// Records whether the item came from the list, then chains ActionExecuteItem with the
		// section current at this moment.
		TaskExecutionManager.getInstance().setUsingItemList(isItemFromList);

		TaskExecutionManager executionManager = TaskExecutionManager.getInstance();
		Section currentSection = executionManager.getCurrentSection();

		getResult().setNextAction(new ActionExecuteItem(getActivity(), item, currentSection));

	}

	protected void setUsingItemsListAndShowItems() {

		// The flag is set before the list is shown; undoAction restores the previous value.
		TaskExecutionManager.getInstance().setUsingItemList(true);

		showItemsList();

	}


	protected void showItemsList() {

		Intent itemListIntent = new Intent(getActivity(), ActivityItemsNew.class);
		// FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an ActivityItemsNew already in the back
		// stack and close the activities above it, instead of stacking a second copy.
		itemListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		getResult().setIntent(itemListIntent);
	}
}
