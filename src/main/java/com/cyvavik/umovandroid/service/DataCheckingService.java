/*
 * Builds a list of Android views that either summarizes the data collected for an activity,
 * section by section, or lists the items still left to fill. loadCollectedDataDetails and
 * loadUnfilledItemsDetails both go through loadDetails, which replaces the static views list.
 * loadDetails resolves the sections, fetches each section's field historicals as a map keyed by
 * item id and grouping-duplicate id, and hands that map to the collected-data or unfilled-items
 * builders. getViews must be read after one of the load methods has run, because the list is null
 * until then. Subclasses supply the item icons and can override the layout, media and lookup
 * methods.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.umovandroid.component.TTAudioRecorder;
import com.cyvavik.umovandroid.component.TTImageNew;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.util.MaskListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DataCheckingService extends Service {
	
	/**
	 * Shared by every instance and replaced on each load. It holds TextViews, LinearLayouts and
	 * raw TTImageNew or TTAudioRecorder objects, which is why its element type is Object.
	 */
	private static List<Object> views;
	private ItemService itemService;
	private FieldService fieldService;
	private FieldHistoricalService fieldHistoricalService;
	private SystemParametersService systemParametersService;
	private MobileParametersService mobileParametersService;
	private MultimediaLinksService multimediaLinksService;
	private DateFormatter dateFormatter;
	/**
	 * Written just before each collected section is laid out: true when the section lists real
	 * items, false when it shows only the default item's fields.
	 */
	private boolean sectionWithItem;
	/**
	 * True after loadCollectedDataDetails and false after loadUnfilledItemsDetails; it is false
	 * before either has run.
	 */
	private boolean filledItems;	
	
	public boolean isFilledItems() {
		return filledItems;
	}
	
	public DataCheckingService(Context context) {
		super(context);
		
		itemService = new ItemService(context);
		fieldService  = new FieldService(context);
		fieldHistoricalService = new FieldHistoricalService(context);
		systemParametersService = new SystemParametersService(context);
		mobileParametersService = new MobileParametersService(context);
		multimediaLinksService = new MultimediaLinksService(context);
		dateFormatter = new DateFormatter();
	}
	
	protected void setSectionWithItem(boolean sectionWithItem) {
		this.sectionWithItem = sectionWithItem;
	}
	
	/**
	 * Resolves sections the same way loadDetails does and returns true at the first item whose key
	 * is missing from the section's historical map. It passes false as the environment flag, so
	 * only key presence is tested, and it never touches the views list. If there are no sections
	 * and no historical rows, the result is false.
	 */
	public boolean hasUncollectedItems(Task task, ActivityTask activityTask, ActivityHistorical activityHistorical, 
			TaskExecutionManager taskExecutionManager) {
		SectionService sectionService = new SectionService(getContext());
		List<Section> sections = 
			sectionService.retrieveSectionsFromActivity(activityTask).getQueryResult();
		
		// With no sections configured for the activity, sections are rebuilt from the activity
		// historical's field historical rows.
		if (sections.isEmpty()) {
			List<FieldHistorical> fieldHistoricals = 
				fieldHistoricalService.retrieveFieldHistoricalFromActivityHistoricalDistinctSectionId(activityHistorical.getId()).getQueryResult();
			sections = createListFakeSections(fieldHistoricals);
		}
	
		for (Section section : sections) {	
			Map<String, Map<Long, FieldHistorical>> fieldHistoricalsMap = getSectionFromDatabaseOrMemory(activityHistorical, section, taskExecutionManager);
			
			List<Item> items = itemService.retrieveItemsFromSectionFilteredByItemsTaskAndValidationExpressions(section, task, taskExecutionManager).getQueryResult();
			for (Item item : items) {
				if (!isItemFilled(fieldHistoricalsMap, item, false)) {
					return true;
				}
			}
		}
			
		return false;
	}
	
	public static List<Object> getViews() {
		return views;
	}
	
	public void loadCollectedDataDetails(Task task, ActivityTask activityTask, ActivityHistorical activityHistorical, 
			TaskExecutionManager taskExecutionManager) {
		filledItems = true;
		loadDetails(task, activityTask, activityHistorical, true, taskExecutionManager);
	}
	
	public void loadUnfilledItemsDetails(Task task, ActivityTask activityTask, ActivityHistorical activityHistorical, 
			TaskExecutionManager taskExecutionManager) {
		filledItems = false;
		loadDetails(task, activityTask, activityHistorical, false, taskExecutionManager);
	}
		
	protected MobileParametersService getMobileParametersService() {
		return mobileParametersService;
	}
		
	private void loadDetails(Task task, ActivityTask activityTask, ActivityHistorical activityHistorical, boolean isCollectedData, 
			TaskExecutionManager taskExecutionManager) {
		// A fresh list on every load, so rows from an earlier load never mix in; a list obtained
		// earlier through getViews keeps its old contents.
		views = new ArrayList<Object>();
		
		SectionService sectionService = new SectionService(getContext());
		List<Section> sections = 
			sectionService.retrieveSectionsFromActivity(activityTask).getQueryResult();
		
		if (sections.isEmpty()) {
			List<FieldHistorical> fieldHistoricals = 
				fieldHistoricalService.retrieveFieldHistoricalFromActivityHistoricalDistinctSectionId(activityHistorical.getId()).getQueryResult();
			sections = createListFakeSections(fieldHistoricals);
		}
		
		// With only one section, addSectionInformations skips the bold section title.
		boolean isSingleSection = (sections.size() == 1);
				
		AgentService agentService = new AgentService(getContext());
		// Queried once per load and passed down. It picks which field query is used for collected
		// data and which test decides that an item is filled.
		boolean isCertelEnvironment = agentService.isCertelEnvironment();
		
		for (Section section : sections) {
			Map<String, Map<Long, FieldHistorical>> fieldHistoricalsMap = getSectionFromDatabaseOrMemory(activityHistorical, section, taskExecutionManager);
			
			if (isCollectedData) {
				addCollectedDataDetail(section, isSingleSection, fieldHistoricalsMap, isCertelEnvironment, taskExecutionManager);
			}
			else {
				addUnfilledItemsDetails(task, section, isSingleSection, fieldHistoricalsMap, isCertelEnvironment, taskExecutionManager);
			}
		}		
		// The all-items-filled message is added only when the list holds no views after the
		// scan. addUnfilledItemsDetails uses the same empty-list test to add its unfilled-items
		// header.
		if ((!isCollectedData) && (views.isEmpty())) {
			addLineBreak();
			
			final String message = LanguageService.getValue(getContext(), "datacheking.allitemsfilled");
			addUnfilledItemsInformation(message);
		}
	}
	
	/**
	 * Each historical row becomes a Section holding only its id and description; no duplicates are
	 * removed here, so one section is built per row returned.
	 */
	private List<Section> createListFakeSections(List<FieldHistorical> fieldHistoricals) {
		List<Section> sections = new ArrayList<Section>();
		
		for (FieldHistorical historical : fieldHistoricals) {
			Section section = new Section();
			section.setId(historical.getSectionId());
			section.setDescription(historical.getSectionDescription());
			
			sections.add(section);
			
		}	
			
		return sections;
	}	
		
	private void addCollectedDataDetail(Section section, boolean isSingleSection, Map<String, Map<Long, FieldHistorical>> fieldHistoricalsMap, 
			boolean isCertelEnvironment, TaskExecutionManager taskExecutionManager) {
		
		// A section with no historicals adds no views at all, not even its title, so it is left
		// out of the summary.
		if (fieldHistoricalsMap == null || fieldHistoricalsMap.isEmpty()) {
			return;
		}
		
		addLineBreak();
		
		addSectionInformations(section, isSingleSection);		
		List<Field> fields;
		
		// The flag decides which query supplies the fields that are allowed to appear in the
		// summary.
		if (isCertelEnvironment) {
			fields = fieldService.retrieveFieldsEnabledToShowAtItemsListFromSection(section).getQueryResult();
		}
		else {
			fields = fieldService.retrieveShowAtCheckDataFromSection(section).getQueryResult();
		}
					
		List<Item> items = getItemsWithHistoricalsOrdenatedByHistoricalsId(fieldHistoricalsMap, section);
		
		// A section whose only item is the system's default item is shown field by field; any
		// other section is shown as one row per item.
		if (isSectionWithoutItems(items)) {
			setSectionWithItem(false);
			createLayoutSectionWithoutItems(section, items, fields, taskExecutionManager);
		} else {
			setSectionWithItem(true);
			createLayoutSectionWithItems(section, items, fields, taskExecutionManager);
		}
		
		// Called once for each section that produced output, after its rows have been added.
		collectedDataAdded();
	}
	
	protected void collectedDataAdded() {
		//This method is left blank to be overridden
	}
	
	private void addUnfilledItemsDetails(Task task, Section section, boolean isSingleSection, Map<String, Map<Long, FieldHistorical>> fieldHistoricalsMap, 
			boolean isCertelEnvironment, TaskExecutionManager taskExecutionManager) {
		
		// A null map is replaced by an empty one, so lookups do not fail; with an empty map, every
		// item in the section counts as unfilled in both environments.
		Map<String, Map<Long, FieldHistorical>> fieldHistoricalsMapTemp = fieldHistoricalsMap;
		if (fieldHistoricalsMapTemp == null) {
			fieldHistoricalsMapTemp = new HashMap<String, Map<Long, FieldHistorical>>();
		}
		
		// Makes the section title appear at most once, and only when the section has at least one
		// unfilled item.
		boolean printedSectionName = false;
		
		List<Item> items = itemService.retrieveItemsFromSectionFilteredByItemsTaskAndValidationExpressions(section, task, taskExecutionManager).getQueryResult();
		for (Item item : items) {
			if (!isItemFilled(fieldHistoricalsMapTemp, item, isCertelEnvironment)) {
				if (!printedSectionName) {
					// The unfilled-items header is added only when the list holds no views
					// at the first unfilled item of a section.
					if (views.isEmpty()) {
						addLineBreak();
						
						final String message = LanguageService.getValue(getContext(), "datacheking.unfilleditems");
						addUnfilledItemsInformation(message);
					}
					
					addLineBreak();
					
					addSectionInformations(section, isSingleSection);					
					printedSectionName = true;
				}		
	
				// The description comes from the item alone, or in the flagged environment from
				// its remaining-quantity answer; the icon is null when no local media file exists.
				String itemDescription = getUnfilledItemDescription(task, fieldHistoricalsMapTemp, item, isCertelEnvironment);				
				addFieldInformationUnfilledItem(itemDescription, getImageItem(multimediaLinksService, item.getUrlIconDownload()));
				
			}
		}
	}
	
	/**
	 * Builds the same composite key used by the map, then scans that item's historicals for the
	 * first one whose alternative id matches, in the map's iteration order. It returns null when
	 * the key is absent or no historical matches.
	 */
	private FieldHistorical getFieldHistoricalByItemAndFieldAlternativeIdentifier(Map<String, Map<Long, FieldHistorical>> fieldHistoricalsMap, 
			Item item, String fieldAlternativeIdentifier) {
		String keyItemIdAndGroupingDuplicateItemId;
		
		keyItemIdAndGroupingDuplicateItemId = FieldHistoricalService.getKeyForItemIdAndGroupingDuplicateItemId(item.getId(), item.getGroupingDuplicateItemId());
		// The key is found by comparing every map key with equals, which gives the same answer as
		// a containsKey lookup on this String-keyed map.
		if (isExistsKeyItemIdAndGroupingDuplicateItemId(fieldHistoricalsMap, keyItemIdAndGroupingDuplicateItemId)) {
			Map<Long, FieldHistorical> fieldHistoricals = fieldHistoricalsMap.get(keyItemIdAndGroupingDuplicateItemId);
			for (FieldHistorical fieldHistorical : fieldHistoricals.values()) {
				if (fieldHistorical.getFieldAlternativeId().equals(fieldAlternativeIdentifier)) {
					return fieldHistorical;
				}
			}
		}
		
		return null;
	}
	
	private boolean isExistsKeyItemIdAndGroupingDuplicateItemId(Map<String, Map<Long, FieldHistorical>> fieldHistoricalsMap, String keyItemIdAndGroupingDuplicateItemId) {
		
		for (String key : fieldHistoricalsMap.keySet()) {
			if (key.equals(keyItemIdAndGroupingDuplicateItemId)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * In the flagged environment, an item is filled only when its "FALTA_LER" historical exists,
	 * is non-empty and parses to zero: "0" or "0.0" count as filled, "3" does not, and a
	 * non-numeric value makes Float.valueOf throw NumberFormatException. Otherwise, any historical
	 * under the item's key counts as filled, whichever fields were answered, and a null map means
	 * unfilled.
	 */
	private boolean isItemFilled(Map<String, Map<Long, FieldHistorical>> fieldHistoricalsMap, Item item, boolean isCertelEnvironment) {
		if (isCertelEnvironment) {
			final String FIELD_ALTERNATIVE_ID_REMAINING_QUANTITY_TO_READ = "FALTA_LER";
			
			FieldHistorical fieldHistoricalRemainingBalance = getFieldHistoricalByItemAndFieldAlternativeIdentifier(fieldHistoricalsMap, item, FIELD_ALTERNATIVE_ID_REMAINING_QUANTITY_TO_READ);		
				
			return (fieldHistoricalRemainingBalance != null 
					&& !TextUtils.isEmpty(fieldHistoricalRemainingBalance.getValue()) && Float.valueOf(fieldHistoricalRemainingBalance.getValue()) == 0);
		}
		else {
			return (fieldHistoricalsMap != null && 
					fieldHistoricalsMap.containsKey(FieldHistoricalService.getKeyForItemIdAndGroupingDuplicateItemId(item.getId(), item.getGroupingDuplicateItemId())));
		}
	}
		
	/**
	 * Outside the flagged environment this is just the item description. Inside it, the remaining
	 * quantity is appended: an item "Box A" with a historical described "Remaining" and valued "4"
	 * gives "Box A - Remaining 4"; without that historical, the text comes from getBalanceToRead.
	 */
	private String getUnfilledItemDescription(Task task, Map<String, Map<Long, FieldHistorical>> fieldHistoricalsMap, Item item, boolean isCertelEnvironment) {
		
		if (!isCertelEnvironment) {
			return item.getDescription();
		}
		else {
			final String FIELD_ALTERNATIVE_ID_REMAINING_QUANTITY_TO_READ = "FALTA_LER";
			
			FieldHistorical fieldHistoricalRemainingBalance = getFieldHistoricalByItemAndFieldAlternativeIdentifier(fieldHistoricalsMap, item, FIELD_ALTERNATIVE_ID_REMAINING_QUANTITY_TO_READ);
			
			StringBuilder description = new StringBuilder();
			description.append(item.getDescription());
			
			if (fieldHistoricalRemainingBalance != null) {
				description.append(getRemainingBalanceHistorical(fieldHistoricalRemainingBalance));
			}
			else  {
				description.append(getBalanceToRead(task, item));
			}
			
			return description.toString();
		}

	}
	
	private StringBuilder getRemainingBalanceHistorical(FieldHistorical fieldHistorical) {
		StringBuilder description = new StringBuilder();
		description.append(" - ");
		description.append(fieldHistorical.getFieldDescription());
		description.append(" ");
		description.append(fieldHistorical.getValue());
		
		return description;
	}
	
	/**
	 * Takes the first task-item custom field described exactly "Quantidade a Entregar"; without
	 * one, it returns an empty builder and the description stays bare. Otherwise, it finds the
	 * task-item record for this task and item and appends the first stored value's external value,
	 * so "12" yields " - Falta Ler 12". No matching value also leaves the builder empty.
	 */
	private StringBuilder getBalanceToRead(Task task, Item item) {		
		StringBuilder description = new StringBuilder();

		CustomFieldService customFieldService = new CustomFieldService(getContext());
		List<CustomField> customFields = customFieldService.retrieveTaskItemCustomFields().getQueryResult();
		CustomField customField = null;
		for(CustomField customFieldTemp : customFields) {
			if(customFieldTemp.getDescription().equals("Quantidade a Entregar")) {
				customField = customFieldTemp;
				break;
			}
		}
	
		if (customField == null) {
			return description;
		}
		
		final String FIELD_ALTERNATIVE_ID_REMAINING_QUANTITY = "Falta Ler";
		
		TaskItemService taskItemService = new TaskItemService(getContext());
		long taskItemId = taskItemService.getIdByTaskAndItem(task.getId(), item.getId());

		List<CustomFieldValue> result = new CustomFieldValueService(getContext()).retrieveByRecordIdAndCustomFieldId(taskItemId, customField.getCentralId()).getQueryResult();
		
		if (!result.isEmpty()) {
			CustomFieldValue customFieldValue = result.get(0);			
			description.append(" - ");
			description.append(FIELD_ALTERNATIVE_ID_REMAINING_QUANTITY);
			description.append(' ');
			description.append(customFieldValue.getExternalValue());
		}
		
		return description;
	}
	
	/**
	 * True only for a list of exactly one item whose id equals the system parameters' default item
	 * id.
	 */
	private boolean isSectionWithoutItems(List<Item> items) {
		return ((items.size() == 1) && (items.get(0).getId() == systemParametersService.getSystemParameters().getDefaultItemId()));
	}
	
	/**
	 * Only fields flagged for the check-data view that also have a current historical for this
	 * item produce rows; unanswered fields are silently skipped.
	 */
	protected void createFieldLayout(Section section, Item item, List<Field> fields, TaskExecutionManager taskExecutionManager){
		for (Field field : fields) {
			if (field.isShowAtCheckData()) {
				FieldHistorical fieldHistorical = getFieldHistoricalFromDatabaseOrMemory(section, item, field, taskExecutionManager);
				
				if (fieldHistorical != null) {
					addFieldInformationsSection(field, fieldHistorical, taskExecutionManager);					
				}			
			}
		}
	}
	
	/**
	 * isSectionWithoutItems has already guaranteed that the list holds exactly this one item.
	 */
	protected void createLayoutSectionWithoutItems(Section section, List<Item> items, List<Field> fields, 
			TaskExecutionManager taskExecutionManager) {
		createFieldLayout(section, items.get(0), fields, taskExecutionManager);
	}
	
	protected void createLayoutSectionWithItems(Section section, List<Item> items, List<Field> fields, 
			TaskExecutionManager taskExecutionManager) {
		// Each item becomes one text row that starts with item.toString(). Answers are appended
		// only for check-data fields whose type is not "I", and only for items whose
		// grouping-duplicate id is zero or below, so items with a positive grouping id show the
		// item text alone.
		final FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(getContext());
		final MultimediaLinksService imageItemService = new MultimediaLinksService(getContext());
		for (Item item : items) {

			StringBuilder concatenateFields = new StringBuilder(item.toString());
			
			for (Field field : fields) {				
				if (field.isShowAtCheckData() && !field.getFieldType().equalsIgnoreCase("I")) {
					if (item.getGroupingDuplicateItemId() <= 0) {
						FieldHistorical fieldHistorical = fieldHistoricalService.retrieveCurrentFieldHistorical(section.getId(), 
								item.getId(), field.getId(), item.getGroupingDuplicateItemId(), taskExecutionManager);
						
						if (fieldHistorical != null) {
							
							// The horizontal setting yields "Item - Qty 5"; otherwise each answer
							// goes on its own line as "Qty : 5".
							if (mobileParametersService.isArrangeFieldsOrientationHorizontal()) {
								concatenateFields.append(" - ");
								concatenateFields.append(field.getDescription());
								concatenateFields.append(" ");
								concatenateFields.append(fieldHistoricalService.getFormattedAnswer(fieldHistorical, getContext()));
							}else{
								concatenateFields.append("\n");
								concatenateFields.append(field.getDescription());
								concatenateFields.append(" : ");
								concatenateFields.append(fieldHistoricalService.getFormattedAnswer(fieldHistorical, getContext()));
								
							}
						}
					}
				}
			}			
			addFieldInformationsSectionWithItems(getTextView(Typeface.NORMAL, concatenateFields.toString(), 5), getImageItem(imageItemService, item.getUrlIconDownload()));
		}
	}
	
	/**
	 * Returns a drawable only when the URL yields a valid multimedia id and that media file is
	 * present locally; otherwise it returns null, and the subclass icon methods receive that null.
	 */
	protected BitmapDrawable getImageItem(MultimediaLinksService multimediaLinksService, String urlIconDownload) {
		MultimediaLinksService.MultimediaIdResult multimediaIdResultLogo = 
			multimediaLinksService.getMultimediaId(urlIconDownload);
		
		if ((multimediaIdResultLogo.isValidMultimediaId()) && 
				(multimediaLinksService.mediaExistsOnCompilationPath(multimediaIdResultLogo.getMultimediaId(), false))) {
			return multimediaLinksService.getBitmapDrawable(
					multimediaLinksService.getFile(multimediaIdResultLogo.getMultimediaId(), false), 0, 0);
		}
		else {
			return null;
		}
	}
	
	/**
	 * A line break is a TextView whose text is a newline, with no padding.
	 */
	protected void addLineBreak() {
		views.add(getTextView(Typeface.NORMAL, "\n", 0));
	}	
	
	/**
	 * For each map key, parses the item id and grouping id into a probe Item and resolves the
	 * displayed item. In sections that allow duplicates, a non-default item copies its description
	 * and icon from the stored item, so the grouping id survives. The default item is used as-is,
	 * without a lookup, and any other item is taken from the store. Each resolved item is then
	 * inserted by its smallest historical id: keys with minimum ids 40 and 12 come out in the
	 * order 12, then 40.
	 */
	private List<Item> getItemsWithHistoricalsOrdenatedByHistoricalsId(Map<String, Map<Long, FieldHistorical>> fieldHistoricalsMap, 
			Section section) {
		List<Item> orderedItems = new ArrayList<Item>();
		
		ItemService itemService = new ItemService(getContext());
		
		// Guarda o controle se o item foi adicionado para não duplicar entradas
		Set<String> appended = new HashSet<String>();
		
		//First historical ID for each item
		Map<Long, Long> itemIdHistoricalId = new HashMap<Long, Long>();
		
		Set<String> keys = fieldHistoricalsMap.keySet();
		for (String keyItemIdAndGroupingDuplicateItemId : keys) {
			String key = keyItemIdAndGroupingDuplicateItemId;
			
			if (!appended.contains(key)) {
				appended.add(key);
				
				Long itemId = Long.valueOf(FieldHistoricalService.getItemIdForKeyItemIdAndGroupingDuplicateItemId(keyItemIdAndGroupingDuplicateItemId));
				Long groupingDuplicateItemId = Long.valueOf(FieldHistoricalService.getGroupingDuplicateItemIdForKeyItemIdAndGroupingDuplicateItemId(keyItemIdAndGroupingDuplicateItemId));
				
				Item item = new Item();
				item.setId(itemId);
				item.setGroupingDuplicateItemId(groupingDuplicateItemId);
				
				List<Item> items;
				if (section.isAllowDuplicateItems() && itemId.longValue() != systemParametersService.getSystemParameters().getDefaultItemId()) {
					List<Item> itemsQuery = getItemsFromDatabaseOrMemory(itemService, itemId, item, section.getId());
					
					// An item missing from the store yields an empty list and is dropped by the
					// size check below.
					items = itemsQuery.isEmpty() ? itemsQuery : createItemListWithDuplicate(itemsQuery.get(0), item);
				}
				else if (itemId.longValue() == systemParametersService.getSystemParameters().getDefaultItemId()) {
					items = Arrays.asList(item);
				}
				else {
					items = getItemsFromDatabaseOrMemory(itemService, itemId, item, section.getId());
				}
				
				if (items.size() > 0) {
					final Map<Long, FieldHistorical> historicals = fieldHistoricalsMap.get(keyItemIdAndGroupingDuplicateItemId);
					
					itemIdHistoricalId.put(item.getId(), getFirstFieldHistoricalId(historicals));
					// The map entry is written before insertion because
					// insertByHistoricalOrdination looks up every listed item's id in that map;
					// when the lookup returns several items, only the first is kept.
					insertByHistoricalOrdination(itemIdHistoricalId, orderedItems, items.get(0));
					}
			}

		}
		
		// For duplicate-allowing sections the historical order is replaced by descending item id;
		// Collections.sort is stable, so items sharing an id keep their historical order.
		if (section.isAllowDuplicateItems()) {
			sortItemDuplicateListById(orderedItems);
			}

		return orderedItems;
	}
		
	/**
	 * Sorts in descending id order, so ids 3, 7 and 5 become 7, 5 and 3.
	 */
	private void sortItemDuplicateListById(List<Item> items) {
		Collections.sort(items, new Comparator() {
			public int compare(Object object1, Object object2) {
				Item item1 = (Item) object1;
				Item item2 = (Item) object2;
				return compareItemIds(item1, item2);
		}

			public int compareItemIds(Item item1, Item item2) {
				if (item1.getId() > item2.getId()) {
					return -1;
				}

				if (item1.getId() < item2.getId()) {
					return 1;
				}

				return 0;
			}
		});
	}
	
	/**
	 * Builds a single-element, fixed-size list holding a new item that keeps the probe's id and
	 * grouping id and borrows the stored item's description and icon.
	 */
	private List<Item> createItemListWithDuplicate(Item itemTemp, Item item) {
		Item itemTemp1 = new Item();
		itemTemp1.setId(item.getId());
		itemTemp1.setGroupingDuplicateItemId(item.getGroupingDuplicateItemId());
		itemTemp1.setDescription(itemTemp.getDescription());
		itemTemp1.setUrlIconDownload(itemTemp.getUrlIconDownload());

		List<Item> items = Arrays.asList(itemTemp1);

		return items;
	}
	
	/**
	 * Returns the smallest historical id in the map; an empty map gives Long.MAX_VALUE, which
	 * places that item after every other one.
	 */
	private Long getFirstFieldHistoricalId(Map<Long, FieldHistorical> historicals) {
		long firstHistoricalId = Long.MAX_VALUE;
		
		for (FieldHistorical historical : historicals.values()) {
			if (historical.getId() < firstHistoricalId) {
				firstHistoricalId = historical.getId();
			}
		}
		
		return firstHistoricalId;
	}
	
	/**
	 * Insertion sort step: the new item goes before the first listed item with a strictly larger
	 * first-historical id, otherwise at the end. With [12, 40], inserting 25 gives [12, 25, 40],
	 * while inserting 40 lands after the existing 40, so ties keep arrival order.
	 */
	private void insertByHistoricalOrdination(Map<Long, Long> itemIdHistoricalId, List<Item> orderedItems, Item newItem) {
		if (orderedItems.isEmpty()) {
			orderedItems.add(newItem);
		}
		else {
			Long historicalIdToInsert = itemIdHistoricalId.get(newItem.getId());
			
			boolean isAdded = false;
			for (int i = 0; i < orderedItems.size(); i++) {
				Long historicalIdTemp = itemIdHistoricalId.get(orderedItems.get(i).getId());
				
				if (historicalIdToInsert < historicalIdTemp.longValue()) {
					orderedItems.add(i, newItem);
					isAdded = true;
					break;
				}
			}
		
			if (!isAdded) {
				orderedItems.add(newItem);
			}
		}
	}
	
	protected TextView getTextView(int style, String text) {
		return getTextView(style, text, 0);
	}
	
	/**
	 * The padding is applied to the left edge only; the top, right and bottom stay at zero.
	 */
	private TextView getTextView(int style, String text, int padding) {
		TextView textView = new TextView(getContext());
		Typeface font = Typeface.defaultFromStyle(style);
		textView.setTypeface(font);
		textView.setText(text);
		textView.setPadding(padding, 0, 0, 0);
		return textView;
	}	
	
	protected void addUnfilledItemsInformation(String information) {
		views.add(getTextView(Typeface.NORMAL, information));
	}
	
	/**
	 * Titles are added only when there are several sections, in bold.
	 */
	protected void addSectionInformations(Section section, boolean isSingleSection) {
		if (!isSingleSection) {
			views.add(getTextView(Typeface.BOLD, section.getDescription()));
		}
	}
	
	/**
	 * The field historical's value holds a media historical id as a decimal string, which
	 * Long.parseLong turns into the key used to load that record. Media type 0 becomes an image
	 * component and type 1 an audio component, while other types add nothing. With a null layout,
	 * the component object itself is queued in views; with a layout, the image is rendered right
	 * away, which requires the service's context to be an Activity.
	 */
	protected void addMediaComponent(Field field, FieldHistorical fieldHistorical, TaskExecutionManager taskExecutionManager, LinearLayout linearLayout) {    	
		MediaHistoricalService mediaHistoricalService = new MediaHistoricalService(getContext());

		MediaHistorical mediaHistorical = new MediaHistorical();
		mediaHistorical.setId(Long.parseLong(fieldHistorical.getValue()));
		
    	MediaHistorical mediaHistoricalTemp = mediaHistoricalService.retrieve(mediaHistorical).getQueryResult().get(0);
    	
    	Activity activity = (Activity) getContext();
    	
    	switch (mediaHistoricalTemp.getMediaType()) {
		case 0:
			TTImageNew ttImageView = new TTImageNew(field, true, taskExecutionManager);
			// If setting the answer throws FieldManipulationException, the exception is ignored
			// and the component is still added, just without its answer.
			try {
				ttImageView.setAnswer(mediaHistoricalTemp.getFileNameWithPath());
			} catch (FieldManipulationException e1) {
				//Just left blank
			}
			
			if (linearLayout == null) {
				views.add(ttImageView);
			}
			else {				
				View view = ttImageView.createView(activity, false); 
				LinearLayout.LayoutParams params = 
					new LinearLayout.LayoutParams(										
							LinearLayout.LayoutParams.FILL_PARENT, 
							LinearLayout.LayoutParams.FILL_PARENT);
				params.setMargins(5, 0, 5, 0);	
				view.setPadding(0, 15, 0, 15);
				view.setLayoutParams(params);
				linearLayout.addView(view);
			}
			
			break;
		case 1:
			TTAudioRecorder ttAudioRecorder = new TTAudioRecorder(field, taskExecutionManager, true);
			try {
				ttAudioRecorder.setAnswer(mediaHistoricalTemp.getFileNameWithPath());
			} catch (FieldManipulationException e1) {
				//Just left blank
			}
			
			if (linearLayout == null) {
				views.add(ttAudioRecorder);
			}
			else {
				// This class's addAudioComponentLR does nothing, so audio only appears inside a
				// layout when a subclass overrides it.
				addAudioComponentLR(ttAudioRecorder, linearLayout);
			}			
			
		default:
			break;
		}
		
	}
	
	protected void addAudioComponentLR(TTAudioRecorder ttAudioRecorder, LinearLayout llCollected) {	
	}
	
	/**
	 * A media answer becomes a bold label followed by its component. Any other answer becomes two
	 * horizontal rows, a bold "Label:" and the formatted value, both indented 35 pixels, with 10
	 * pixels below the value row.
	 */
	protected void addFieldInformationsSection(Field field, FieldHistorical fieldHistorical, TaskExecutionManager taskExecutionManager) {	
		if (fieldHistorical.isMediaAnswer()) {
			views.add(getTextView(Typeface.BOLD, field.getDescription(), 35));
			addMediaComponent(field, fieldHistorical, taskExecutionManager, null);
		}
		else {
			LinearLayout descriptionLayout = new LinearLayout(getContext());
			LinearLayout detailLayout = new LinearLayout(getContext());
			
			descriptionLayout.setOrientation(LinearLayout.HORIZONTAL);
			detailLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			descriptionLayout.addView(getTextView(Typeface.BOLD, field.getDescription() + ":", 35));
			detailLayout.addView(getTextView(Typeface.NORMAL, getFormattedAnswerSectionWithoutItems(field, fieldHistorical), 35));
			
			detailLayout.setPadding(0, 0, 0, 10);
			
			views.add(descriptionLayout);
			views.add(detailLayout);
		}
	}
	
	/**
	 * The row holds the subclass-supplied completed icon first and then the given view, with 10
	 * pixels of bottom padding.
	 */
	protected void addFieldInformationsSectionWithItems(View view, BitmapDrawable itemImage) {
		LinearLayout detailLayout = new LinearLayout(getContext());
		detailLayout.setOrientation(LinearLayout.HORIZONTAL);		
		detailLayout.setPadding(0, 0, 0, 10);		
		detailLayout.addView(getCompletedItemIcon(itemImage));		
		detailLayout.addView(view);		
		views.add(detailLayout);
	}

	protected abstract ImageView getCompletedItemIcon(BitmapDrawable itemImage);
	
	/**
	 * Unlike completed rows, unfilled rows use getItemIcon and indent the text 5 pixels.
	 */
	protected void addFieldInformationUnfilledItem(String itemDescription, BitmapDrawable itemImage) {
		LinearLayout detailLayout = new LinearLayout(getContext());
		detailLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		detailLayout.setPadding(0, 0, 0, 10);
		
		detailLayout.addView(getItemIcon(itemImage));
		detailLayout.addView(getTextView(Typeface.NORMAL, itemDescription, 5));
		
		views.add(detailLayout);
	}
	
	protected abstract ImageView getItemIcon(BitmapDrawable itemImage);
	
	/**
	 * Dispatches on the field type code. For "L" with list type "U", the external value is
	 * returned; other lists join their option descriptions one per line and drop the final
	 * newline, so "Red" and "Blue" give "Red\nBlue". "D" and "T" convert the database format to
	 * the localized date or time, "N" applies the field's mask, "Q" and "R" use the external
	 * value, and any other type uses the raw value.
	 */
	protected String getFormattedAnswerSectionWithoutItems(Field field, FieldHistorical fieldHistorical) {		
		switch (field.getFieldType()) {
		case "L":
			if (field.getListType().equals("U")) {
				return fieldHistorical.getExternalValue();
			}
			else {
				StringBuilder builder = new StringBuilder();
				
				List<SimpleModel> options = fieldHistorical.getListValue();
				for (SimpleModel option : options) {
					builder.append(option.getDescription());
					builder.append('\n');
				}
				
				builder.deleteCharAt(builder.length() - 1);
				
				return builder.toString();
			}
		case "D":
			return dateFormatter.convertStringDateDBFormatToStringLocalizedFormat(fieldHistorical.getValue());
		case "T":
			return dateFormatter.convertStringTimeDBFormatToStringLocalizedFormat(fieldHistorical.getValue());
		case "N":
			return MaskListener.applyMask(field, fieldHistorical.getValue());
		case "Q":
		case "R":
			return fieldHistorical.getExternalValue();
		default:
			return fieldHistorical.getValue();
		}
	}
	
	/**
	 * This version ignores activityHistorical and reads the section's current historicals. The
	 * outer keys are built by getKeyForItemIdAndGroupingDuplicateItemId, the format that
	 * isItemFilled and the ordering code parse and rebuild.
	 */
	public Map<String, Map<Long, FieldHistorical>> getSectionFromDatabaseOrMemory(
			ActivityHistorical activityHistorical, Section section, TaskExecutionManager taskExecutionManager) {
		return FieldHistoricalService.retrieveCurrentFieldHistoricalsFromSection(section.getId(), taskExecutionManager);
	}
	
	public FieldHistorical getFieldHistoricalFromDatabaseOrMemory(Section section, Item item, Field field,  
			TaskExecutionManager taskExecutionManager) {
		// The grouping-duplicate id is part of the lookup, so each copy of a duplicated item reads
		// its own answer.
		return fieldHistoricalService.retrieveCurrentFieldHistorical(section.getId(), item.getId(), field.getId(), item.getGroupingDuplicateItemId(), taskExecutionManager);
	}
	
	/**
	 * This version ignores itemId and sectionId and retrieves by the probe item, whose id and
	 * grouping id are the only values set.
	 */
	public List<Item> getItemsFromDatabaseOrMemory(ItemService itemService, Long itemId, Item item, long sectionId) {
		return itemService.retrieve(item).getQueryResult();
	}
}
