package com.cyvavik.umovandroid.manager;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.ItemTag;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.MobileParameters;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SectionFieldAnswersOnListItems;
import com.cyvavik.umovandroid.model.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * TaskExecutionManager
 * 
 * Used to store info about the current task and all objects involved in this execution
 * (Singleton)
 */
public class TaskExecutionManager {
	
	/**
	 *The mode of Item execution.
	 */
	private int itemExecutionMode;

	/**
	 * Instance of the object
	 */
	private static TaskExecutionManager instance;


	/**
	 * The current task being executed
	 */
	private Task currentTask;

	/**
	 * The current activityType
	 */
	private ActivityType currentActivityType;

	/**
	 * The current ActivityTask
	 */
	private ActivityTask currentActivityTask;

	/**
	 * The current Agent
	 */
	private Agent currentAgent;

	/**
	 * The current Historial
	 */
	private ActivityHistorical currentActivityHistorical;

	/**
	 * The current section in execution
	 */
	private Section currentSection;
	
	/**
	 * How this section was openned ?
	 * By list or by running some mobile field ?
	 */
	private Section sectionBeforeSelectItemOfAnotherSectionBySectionFieldType;

	/**
	 * The current group for group list
	 */
	private MasterGroup currentMasterGroup;

	/**
	 * Get the Current item group
	 */
	private ItemGroup currentItemGroup;

	/**
	 * Get the current item
	 */
	private Item currentItem;

	/**
	 * Get the current Item for the Expression
	 */
	private Item currentItemForExpression;

	/**
	 * Current components to be executed
	 */
	private List<TTComponent> currentComponents;

	/**
	 * Fields of the current activity
	 */
	private List<Field> currentActivityFields;

	/**
	 * Active task's historicals
	 */
	private HashMap<Long, Map<String, Map<Long, FieldHistorical>>> currentFieldHistoricals;

	/**
	 * Completed items by section and item group
	 */
	private HashMap<String, HashMap<Long, Long>> completedItemsBySectionAndItemGroup;

	/**
	 * When null, getExpressionsController falls back to the application-wide controller.
	 */
	private ExpressionsController expressionsController;

	/**
	 * Store the current Photo Tip
	 */
	private String currentPhotoTip;

	/**
	 * Store Items tags
	 */
	private List<ItemTag> itemsTags;
	
	/**
	 * Store selected Items tags
	 */
	private Set<String> selectedItemsTags;
	
	/**
	 * Store the current Sections
	 */
	private List<Section> currentSections;

	/**
	 * Indicate if it is using section list
	 */
	private boolean usingSectionList = false;

	/**
	 * Indicate if it is using group list
	 */
	private boolean usingGroupList = false;

	/**
	 * Indicate if it is using item list
	 */
	private boolean usingItemList = false;
	
	/**
	 * Indicate if it is using master group list
	 */
	private boolean usingMasterGroupList = false;

	/**
	 * Store all groups of a list
	 */
	private List<MasterGroup> allGroups;

	/**
	 * Store the current ItemGroups from current MasterGroup
	 */
	private List<ItemGroup> currentItemGroupsFromCurrentMasterGroup;
	
	/**
	 * Store the current ItemGroups
	 */
	private List<ItemGroup> currentItemGroups;
	
	/**
	 * Last item search result
	 */
	private List<Item> currentItemsSearchResult;
	
	/**
	 * Last item search value
	 */
	private String valueToFindOnItemsSearch = "";
	
	/**
	 * Current page of the section
	 */
	private int currentPage;

	/**
	 * Index of last selected item in list
	 */
	private int indexOfLastSelectedItem;

	/**
	 * Index of last selected item group in list
	 */
	private int indexOfLastSelectedItemGroup;

	/**
	 * Index of last selected master group in list
	 */
	private int indexOfLastSelectedMasterGroup;

	/**
	 * The items of the execution
	 */
	public List<Item> items;
	
	/**
	 * Current Item Index. It start on -1
	 */
	private int currentItemIndex = -1;

	/**
	 * Last task search value
	 */
	private static String valueToFindOnTasksSearch = "";
	
	/**
	 * The current mode to show the tasks
	 */
	private static int modeShowTasks;

	/**
	 * Stores the task search result filter applied
	 */
	private int whereTheSearchComes;

	/**
	 * Stores the current mode show the items.
	 */
	private int modeShowItems;
	
	/**
	 * Is it already checked if GPS is On ?
	 */
	private static boolean checkGPSOnMenuAlreadyDone = false;

	/**
	 * Mobile global parameters
	 */
	private MobileParameters mobileParameters;
	
	/**
	 * Store the Editable SectionFieldAnswersOnListItems not applyed yet
	 */
	private Map<Long, SectionFieldAnswersOnListItems> editableSectionFieldsAnswersOnListItemsNotAppliedYetByItemId = new HashMap<Long, SectionFieldAnswersOnListItems>();

	/**
	 * Keeps the last webrouter event called.
	 */
	private String webRouterData;

	/**
	 * Keeps the last push notification opened.
	 */
	private String pushNotificationMessage;

	/**
	 * Indicate if the app was restored.
	 */
	private boolean appRestored;


	/**
	 * Get instance of the object
	 * @return TaskExecutionManager instance
	 */
	public static synchronized TaskExecutionManager getInstance() {
		// Lazily creates an empty instance. After clearExecution the next call builds a new one
		// with all per-instance fields back at their defaults, e.g. currentItemIndex -1.
		if (instance == null) {
			instance = new TaskExecutionManager();
		}
		return instance;
	}

	/**
	 * Clear internal instance
	 */
	public static void clearExecution() {
		// The static fields (task search value, modeShowTasks, GPS check flag) are not reset here
		// and outlive the instance. Callers that kept the old reference, such as a
		// ListDataSourceFactory, still see the old state. System.gc() is only a request to the VM.
		instance = null;
		System.gc();
	}
	
	/**
	 * Attribute the current task
	 * @param currentTask: A Task
	 */
	public void setCurrentTask(Task currentTask) {
		// Read by list data sources for the task id and location id when resolving record ids.
		this.currentTask = currentTask;
	}

	/**
	 * Get the current Task
	 */
	public Task getCurrentTask() {
		return this.currentTask;
	}

	/**
	 * Attribute the current ActivityTask
	 * @param currentActivityTask: A ActivityTask
	 */
	public void setCurrentActivityTask(ActivityTask currentActivityTask) {
		this.currentActivityTask = currentActivityTask;
	}

	/**
	 * Get the current ActivityTask
	 */
	public ActivityTask getCurrentActivityTask() {
		return this.currentActivityTask;
	}

	/**
	 * Get the current Agent
	 */
	public Agent getCurrentAgent() {
		return this.currentAgent;
	}

	/**
	 * Set the current Agent
	 * @param agent: A valid Agent
	 */
	public void setCurrentAgent( Agent agent) {
		this.currentAgent = agent;
	}

	/**
	 * Attribute the current ActivityHistorical
	 * @param currentActivityHistorical: A ActivityHistorical
	 */
	public void setCurrentActivityHistorical(ActivityHistorical currentActivityHistorical) {
		this.currentActivityHistorical = currentActivityHistorical;
	}

	/**
	 * Get the ActivityHistorical
	 */
	public ActivityHistorical getCurrentActivityHistorical() {
		return this.currentActivityHistorical;
	}
	
	/**
	 * Attribute the current Section
	 * @param currentSection: A Section
	 */
	public void setCurrentSection(Section currentSection) {
		this.currentSection = currentSection;
	}
	
	/**
	 * Get the current Section
	 */
	public Section getCurrentSection() {
		return this.currentSection;
	}

	/**
	 * Attribute the current ItemGroup
	 * @param currentItemGroup: A ItemGroup
	 */
	public void setCurrentItemGroup(ItemGroup currentItemGroup) {
		this.currentItemGroup = currentItemGroup;
	}

	/**
	 * Get the current ItemGroup
	 */
	public ItemGroup getCurrentItemGroup() {
		return this.currentItemGroup;
	}

	/**
	 * Attribute the Current Item
	 * @param currentItem: A Item
	 */
	public void setCurrentItem(Item currentItem) {
		// Read by list data sources to find the current item id when resolving record ids.
		this.currentItem = currentItem;
	}

	/**
	 * Get the current Item
	 */
	public Item getCurrentItem() {
		return this.currentItem;
	}

	/**
	 * Attributes the current TTComponents
	 * @param currentComponents: A list of TTComponent
	 */
	public void setCurrentComponents(List<TTComponent> currentComponents) {
		this.currentComponents = currentComponents;
	}

	/**
	 * Get current TTComponents
	 */
	public List<TTComponent> getCurrentComponents() {
		return this.currentComponents;
	}
	
	/**
	 * Attribute the current PhotoTip
	 * @param currentPhotoTip: A String
	 */
	public void setCurrentPhotoTip(String currentPhotoTip) {
		this.currentPhotoTip = currentPhotoTip;
	}

	/**
	 * Get the current PhotoTip
	 */
	public String getCurrentPhotoTip() {
		return this.currentPhotoTip;
	}
	
	/**
	 * Attribute the usingSectionList
	 * @param usingSectionList: A Boolean
	 */
	public void setUsingSectionList(boolean usingSectionList) {
		this.usingSectionList = usingSectionList;
	}

	/**
	 * Get the usingSectionList
	 */
	public boolean isUsingSectionList() {
		return this.usingSectionList;
	}

	/**
	 * Attribute the usingGroupList
	 * @param usingGroupList: A Boolean
	 */
	public void setUsingGroupList(boolean usingGroupList) {
		this.usingGroupList = usingGroupList;
	}

	/**
	 * Get the usingGroupList
	 */
	public boolean isUsingGroupList() {
		return this.usingGroupList;
	}
	
	/**
	 * Attribute the current page
	 * @param currentPage: A int value
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	/**
	 * Get the current page
	 */
	public int getCurrentPage() {
		return this.currentPage;
	}
	
	/**
	 * Attribute the index of last selected item
	 * @param indexOfLastSelectedItem: A int value
	 */
	public void setIndexOfLastSelectedItem(int indexOfLastSelectedItem) {
		this.indexOfLastSelectedItem = indexOfLastSelectedItem;
	}

	/**
	 * Get the index of last selected item
	 */
	public int getIndexOfLastSelectedItem() {
		return this.indexOfLastSelectedItem;
	}

	/**
	 * Attribute the index of last selected item group
	 * @param indexOfLastSelectedItemGroup: A int value
	 */
	public void setIndexOfLastSelectedItemGroup(int indexOfLastSelectedItemGroup) {
		this.indexOfLastSelectedItemGroup = indexOfLastSelectedItemGroup;
	}

	/**
	 * Get the index of last selected item group
	 */
	public int getIndexOfLastSelectedItemGroup() {
		return this.indexOfLastSelectedItemGroup;
	}
	
	/**
	 * Attribute the index of last selected master group
	 * @param indexOfLastSelectedMasterGroup: A int value
	 */
	public void setIndexOfLastSelectedMasterGroup(int indexOfLastSelectedMasterGroup) {
		this.indexOfLastSelectedMasterGroup = indexOfLastSelectedMasterGroup;
	}

	/**
	 * Get the index of last selected master group
	 */
	public int getIndexOfLastSelectedMasterGroup() {
		return this.indexOfLastSelectedMasterGroup;
	}

	/**
	 * Attribute the usingItemList
	 * @param usingItemList: A Boolean
	 */
	public void setUsingItemList(boolean usingItemList) {
		this.usingItemList = usingItemList;
	}

	/**
	 * Get the usingItemList
	 */
	public boolean isUsingItemList() {
		return this.usingItemList;
	}

	/**
	 * Attribute the current MasterGroup
	 * @param currentMasterGroup: A MasterGroup
	 */
	public void setCurrentMasterGroup(MasterGroup currentMasterGroup) {
		this.currentMasterGroup = currentMasterGroup;
	}

	/**
	 * Get the current MasterGroup
	 */
	public MasterGroup getCurrentMasterGroup() {
		return this.currentMasterGroup;
	}

	/**
	 * Get all groups
	 */
	public List<MasterGroup> getAllGroups() {
		return this.allGroups;
	}

	/**
	 * Set all groups
	 * @param groups
	 */
	public void setAllGroups(List<MasterGroup> groups) {
		this.allGroups = groups;
	}
	
	/**
	 * Attribute the currentItemGroups
	 * @param currentItemGroups: A list of ItemGroup
	 */
	public void setCurrentItemGroups(List<ItemGroup> currentItemGroups) {
		this.currentItemGroups = currentItemGroups;
	}

	/**
	 * Get the usingMasterGroupList
	 */
	public boolean isUsingMasterGroupList() {
		return this.usingMasterGroupList;
	}
	
	/**
	 * Set the usingMasterGroupList
	 * @param usingMasterGroupList The flag indication the usingMasterGroupList
	 */
	public void setUsingMasterGroupList(boolean usingMasterGroupList) {
		this.usingMasterGroupList = usingMasterGroupList;
	}

	/**
	 * Get the currentItemGroups
	 */
	public List<ItemGroup> getCurrentItemGroups() {
		return this.currentItemGroups;
	}


	/**
	 * Attribute the currentItemGroupsFromCurrentMasterGroup
	 * @param currentItemGroupsFromCurrentMasterGroup: ItemGroups
	 */
	public void setCurrentItemGroupsByCurrentMasterGroup(List<ItemGroup> currentItemGroupsFromCurrentMasterGroup) {
		this.currentItemGroupsFromCurrentMasterGroup = currentItemGroupsFromCurrentMasterGroup;
	}

	/**
	 * Get the currentItemGroupsFromCurrentMasterGroup
	 */
	public List<ItemGroup> getCurrentItemGroupsFromCurrentMasterGroup() {
		return this.currentItemGroupsFromCurrentMasterGroup;
	}

	/**
	 * Attribute the valueToFindOnItemsSearch
	 * @param valueToFindOnItemsSearch: A String
	 */
	public void setValueToFindOnItemsSearch(String valueToFindOnItemsSearch) {
		this.valueToFindOnItemsSearch = valueToFindOnItemsSearch;
	}

	/**
	 * Get the valueToFindOnItemsSearch
	 */
	public String getValueToFindOnItemsSearch() {
		return this.valueToFindOnItemsSearch;
	}

	/**
	 * Clear the valueToFindOnItemsSearch
	 */
	public void clearValueToFindOnItemsSearch() {
		// Only clears the search text. The search result list is kept; clearLastItemIndexAndSearch
		// clears both.
		setValueToFindOnItemsSearch("");
	}

	/**
	 * Clear the valueToFindOnTasksSearch
	 */
	public static void clearValueToFindOnTasksSearch() {
		// Static, so the cleared value is shared by all instances and not tied to clearExecution.
		setValueToFindOnTasksSearch("");
	}
	
	/**
	 * Get the checkGPSOnMenuAlreadyDone value
	 */
	public static boolean isCheckGPSOnMenuAlreadyDone() {
		// Static, so the flag keeps its value across clearExecution and new instances.
		return checkGPSOnMenuAlreadyDone;
	}

	/**
	 * Set the checkGPSOnMenuAlreadyDone value
	 */
	public static void setCheckGPSOnMenuAlreadyDone(boolean checkGPSOnMenuAlreadyDone) {
		TaskExecutionManager.checkGPSOnMenuAlreadyDone = checkGPSOnMenuAlreadyDone;
	}
	
	/**
	 * Get the current Item for the Expression, or the current Item if none is set
	 */
	public Item getCurrentItemForExpression() {
		// A null override means expressions are evaluated against the current item.
		// clearCurrentItemForExpression restores that fallback.
		if ( this.currentItemForExpression == null ){
			return this.currentItem;
		}
		return this.currentItemForExpression;
	}

	/**
	 * Attribute the Current Item for the Expression
	 * @param currentItem: A Item
	 */
	public void setCurrentItemForExpression(Item currentItem) {
		this.currentItemForExpression = currentItem;
	}

	/**
	 * Clear the Current Item for the Expression
	 */
	public void clearCurrentItemForExpression() {
		setCurrentItemForExpression(null);
	}
	
	/**
	 * Get the where the search comes ( which filter)
	 */
	public int getWhereTheSearchComes() {
		return this.whereTheSearchComes;
	}
	
	/**
	 * Set where the search comes ( which filter)
	 */
	public void setWhereTheSearchComes(int whereTheSearchComes) {
		this.whereTheSearchComes = whereTheSearchComes;
	}
	
	/**
	 * Get the mobile parameters
	 */
	public MobileParameters getMobileParameters() {
		return this.mobileParameters;
	}

	/**
	 * Set the mobile parameters
	 * @param mobileParameters
	 */
	public void setMobileParameters(MobileParameters mobileParameters) {
		this.mobileParameters = mobileParameters;
	}
	
	/**
	 * Get the current Items Search result
	 */
	public List<Item>  getCurrentItemsSearchResult() {
		return currentItemsSearchResult;
	}

	/**
	 * Set the current Items Search result
	 * @param currentItemsSearchResult
	 */
	public void setCurrentItemsSearchResult(List<Item> currentItemsSearchResult) {
		this.currentItemsSearchResult = currentItemsSearchResult;
	}

	/**
	 * Returns if were showed some item structure list (group, item group, master group)
	 */
	public boolean wasShownSomeItemStructureList() {
		// The section list flag is deliberately not part of this check; only master group, group
		// and item lists count.
		return usingMasterGroupList || usingGroupList || usingItemList;
	}

	/**
	 * Get the index of the current Item 
	 */
	public int getCurrentItemIndex() {
		// -1 until an item index is set.
		return currentItemIndex;
	}

	/**
	 * Set the index of the current Item 
	 * @param currentItemIndex: The current Item Index 
	 */
	public void setCurrentItemIndex(int currentItemIndex) {
		this.currentItemIndex = currentItemIndex;
	}

	/**
	 * Returns valueToFindOnTasksSearch
	 */
	public static String getValueToFindOnTasksSearch() {
		return valueToFindOnTasksSearch;
	}

	/**
	 * Set valueToFindOnTasksSearch
	 * @param valueToFindOnTasksSearch
	 */
	public static void setValueToFindOnTasksSearch(String valueToFindOnTasksSearch) {
		TaskExecutionManager.valueToFindOnTasksSearch = valueToFindOnTasksSearch;
	}

	/**
	 * Returns modeShowTasks
	 */
	public static int getModeShowTasks() {
		return modeShowTasks;
	}

	/**
	 * Set modeShowTasks
	 * @param modeShowTasks
	 */
	public static void setModeShowTasks(int modeShowTasks) {
		TaskExecutionManager.modeShowTasks = modeShowTasks;
	}
	
	/**
	 * Clear the tasks search if the ActivityType has changed
	 * @param oldActivityType
	 * @param newActivityType
	 * @return true if the ActivityType has changed
	 */
	public static boolean clearSearchWhenChangeActivityType(ActivityType oldActivityType, ActivityType newActivityType){
		// True only when both types are present and their ids differ. A null on either side counts
		// as no change and leaves the search untouched.
		boolean changedActivityType = (oldActivityType != null) && (newActivityType != null)
										&& (oldActivityType.getId() != newActivityType.getId());

		if ( changedActivityType ){
			TaskExecutionManager.clearValueToFindOnTasksSearch();
			// The mode is static, so this reset applies to every instance and survives
			// clearExecution.
			TaskExecutionManager.setModeShowTasks(0);
		}
		return changedActivityType;
	}
	
	/**
	 * Clear the current section execution
	 */
	public void clearSectionExecution(){
		// Resets section-scoped state only. The current task, item, sections list, the using*List
		// flags and the section saved before a section field selection are left as they are.
		setCurrentSection(null);
		setCurrentMasterGroup(null);
		setCurrentItemGroup(null);
		clearLastItemIndexAndSearch();
		clearValueToFindOnItemsSearch();
		setSelectedItemsTags(null);
		setModeShowItems(0);
		// The map is final and owned here, so it is cleared in place rather than replaced.
		// References returned earlier see it empty.
		this.editableSectionFieldsAnswersOnListItemsNotAppliedYetByItemId.clear();
	}

	/**
	 * Clear the index of last selected item and the items search
	 */
	public void clearLastItemIndexAndSearch(){
		// Resets to 0, not -1. currentItemIndex uses -1 before any item is selected; this index
		// does not.
		setIndexOfLastSelectedItem(0);
		setValueToFindOnItemsSearch("");
		setCurrentItemsSearchResult(null);
	}
	
	/**
	 * Get the currentSections
	 */
	public List<Section> getCurrentSections() {
		return currentSections;
	}

	/**
	 * Set the currentSections
	 * @param currentSections
	 */
	public void setCurrentSections(List<Section> currentSections) {
		this.currentSections = currentSections;
	}

	/**
	 * Get the mode to show the items
	 */
	public int getModeShowItems() {
		return modeShowItems;
	}

	/**
	 * Set the mode to show the items
	 */
	public void setModeShowItems(int modeShowItems) {
		this.modeShowItems = modeShowItems;
	}

	public List<Item> getItems() {
		// The items field is public, so it may also be changed without going through setItems.
		return items;
	}
	
	public void setItems( List<Item> items ){
		this.items = items;
	}
	
	public List<Field> getCurrentActivityFields() {
		return currentActivityFields;
	}

	public void setCurrentActivityFields(List<Field> currentActivityFields) {
		this.currentActivityFields = currentActivityFields;
	}

	/**
	 * Current (not completed) historicals
	 */
	public HashMap<Long, Map<String, Map<Long, FieldHistorical>>> getCurrentFieldHistoricals(){
		// Returns the stored map itself. May be null until setCurrentFieldHistoricals is called.
		return currentFieldHistoricals;
	}
	
	/**
	 * Has any collected data ?
	 */
	public boolean hasCollectedData(){
		HashMap<Long, java.util.Map<String,java.util.Map<Long,FieldHistorical>>> currentFieldHistoricals = getCurrentFieldHistoricals();
		// A null map and an empty map both count as no collected data.
		return currentFieldHistoricals != null && ! currentFieldHistoricals.isEmpty();
	}
	
	/**
	 * Set the current (not completed) historicals
	 */
	public void setCurrentFieldHistoricals(HashMap<Long, Map<String, Map<Long, FieldHistorical>>> currentFieldHistoricals){
		this.currentFieldHistoricals = currentFieldHistoricals;
	}
	
	/**
	 * Get the completed items by section and itemGroup
	 * @return HashMap - Completed Items by section and itemGroup
	 */
	public HashMap<String, HashMap<Long, Long>> getCompletedItemsBySectionAndItemGroup() {
		// May be null until setCompletedItemsBySectionAndItemGroup is called.
		return this.completedItemsBySectionAndItemGroup;
	}
	
	/**
	 * Set the completed items by section and itemGroup 
	 * @param completedItemsBySectionAndItemGroup: Completed Items by section and itemGroup
	 */
	public void setCompletedItemsBySectionAndItemGroup(HashMap<String, HashMap<Long, Long>> completedItemsBySectionAndItemGroup) {
		this.completedItemsBySectionAndItemGroup = completedItemsBySectionAndItemGroup;
	}
	
	/**
	 * Get the expressions controller, or the application one if none is set
	 * @return ExpressionsController
	 */
	public ExpressionsController getExpressionsController() {
		if (expressionsController == null) {
			// The application-wide controller is returned but not stored, so each call asks
			// ExpressionsController.getInstance again.
			return ExpressionsController.getInstance(UMovApplication.getInstance());
		} else {
			return this.expressionsController;
		}
	}

	/**
	 * Set the expressions controller
	 * @param expressionsController: The expressions controller
	 */
	public void setExpressionsController(ExpressionsController expressionsController) {
		this.expressionsController = expressionsController;
	}

	public Section getSectionBeforeSelectItemOfAnotherSectionBySectionFieldType() {
		return sectionBeforeSelectItemOfAnotherSectionBySectionFieldType;
	}

	public void setSectionBeforeSelectItemOfAnotherSectionBySectionFieldType(Section sectionBeforeSelectItemOfAnotherSectionBySectionFieldType) {
		this.sectionBeforeSelectItemOfAnotherSectionBySectionFieldType = sectionBeforeSelectItemOfAnotherSectionBySectionFieldType;
	}
	
	public boolean currentSectionOpennedBySectionFieldType(){
		// A saved section means the current one was opened through a section field instead of from
		// the section list.
		return getSectionBeforeSelectItemOfAnotherSectionBySectionFieldType() != null;
	}
	
	public void clearSectionBeforeSelectItemOfAnotherSectionBySectionFieldType(){
		// Clearing the saved section makes currentSectionOpennedBySectionFieldType return false.
		setSectionBeforeSelectItemOfAnotherSectionBySectionFieldType(null);
	}

	/**
	 * Get the items tags.
	 * 
	 * @return The items tags.
	 */
	public List<ItemTag> getItemsTags() {
		// When nothing is set, a new empty list is returned on each call. Additions to it are not
		// stored.
		return itemsTags == null ? new ArrayList<ItemTag>() : itemsTags;
	}

	/**
	 * Set the items tags.
	 * 
	 * @param itemsTags The items tags.
	 */
	public void setItemsTags(List<ItemTag> itemsTags) {
		this.itemsTags = itemsTags;
	}
	
	/**
	 * Get the selected items tags
	 * 
	 * @return The selected items tags
	 */
	public Set<String> getSelectedItemsTags() {
		// When nothing is set, a new empty set is returned on each call. Additions to it are not
		// stored; use setSelectedItemsTags.
		return selectedItemsTags == null ? new HashSet<String>() : selectedItemsTags;
	}

	/**
	 * Set the selected items tags
	 * 
	 * @param selectedItemsTags The selected items tags
	 */
	public void setSelectedItemsTags(Set<String> selectedItemsTags) {
		this.selectedItemsTags = selectedItemsTags;
	}

	/**
	 * Get the mode of Item execution.
	 * 
	 * @return The mode of Item execution.
	 */
	public int getItemExecutionMode() {
		return itemExecutionMode;
	}

	/**
	 * Set the mode of Item execution.
	 * 
	 * @param itemExecutionMode The mode of Item execution.
	 */
	public void setItemExecutionMode(int itemExecutionMode) {
		this.itemExecutionMode = itemExecutionMode;
	}

	/**
	 * Get current ActivityType.
	 * 
	 * @return The current ActivityType.
	 */
	public ActivityType getCurrentActivityType() {
		return currentActivityType;
	}

	/**
	 * Set the current ActivityType.
	 * 
	 * @param currentActivityType the current ActivityType.
	 */
	public void setCurrentActivityType(ActivityType currentActivityType) {
		this.currentActivityType = currentActivityType;
	}

	/**
	 * Returns the live map, so caller changes go straight into the manager's state until
	 * clearSectionExecution clears it.
	 */
	public Map<Long, SectionFieldAnswersOnListItems> getEditableSectionFieldsAnswersOnListItemsNotAppliedYetByItemId() {
		return editableSectionFieldsAnswersOnListItemsNotAppliedYetByItemId;
	}
	
	public void removeSectionFieldValuesNotAppliedYetOnItemsList(long itemId){
		// The long argument autoboxes to Long, which matches the key type. An int would box to
		// Integer and remove nothing.
		this.editableSectionFieldsAnswersOnListItemsNotAppliedYetByItemId.remove(itemId);
	}

	/**
	 * Returns the data from the last webrouter event called.
	 */
	public String getWebRouterData() {
		return webRouterData;
	}

	/**
	 * Set the data from the last webrouter event called.
	 * @param webRouterData: The web router data passed.
	 */
	public void setWebRouterData(String webRouterData) {
		this.webRouterData = webRouterData;
	}

	/**
	 * Returns the message from the last push notification opened.
	 */
	public String getPushNotificationMessage() {
		return pushNotificationMessage;
	}

	/**
	 * Set the message from the last push notification opened.
	 * @param pushNotificationMessage: The push notification message passed.
	 */
	public void setPushNotificationMessage(String pushNotificationMessage) {
		this.pushNotificationMessage = pushNotificationMessage;
	}

	public boolean isAppRestored() {
		return appRestored;
	}

	public void setAppRestored(boolean appRestored) {
		this.appRestored = appRestored;
	}
}
