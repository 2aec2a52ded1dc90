/*
 * Loads, searches and filters the items of a section for the current task, and fills the views of
 * item-list rows. Queries go to the ItemDAO. Most results then pass through
 * filterByValidationExpression, which runs the section's show-items expressions on each item
 * inside one database transaction and deletes the field historicals of the items it hides. That
 * step is skipped when shouldUseValidationExpressionFilterOnSQL accepts the section's single
 * hiding expression. List loading reads the DAO in batches and hands each filtered batch to an
 * ItemsLoadListener between begin and finished callbacks, while searching collects filtered pages
 * up to one page size.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.dao.ItemDAO;
import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.lib.expressions.operand.OperandParser;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CustomEntityMultipleFilterFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.item.ItemOperandFieldType;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTree;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTreeNode;
import com.cyvavik.umovandroid.lib.vo.ValidationExpressionVO;
import com.cyvavik.umovandroid.listener.ItemsLoadListener;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.ItemIdAndGroupingDuplicatedItem;
import com.cyvavik.umovandroid.model.ItemQuery;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.MobileParameters;
import com.cyvavik.umovandroid.model.SearchItemsSettings;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ItemService extends CrudService<Item> {

	/**
	 * The cast holds because the constructor passes an ItemDAO to super, and field initializers
	 * run after the super constructor has stored it.
	 */
	private ItemDAO itemDao = (ItemDAO) getDAO();
	
	/**
	 * Read once at construction and used by searchItems. shouldUseValidationExpressionFilterOnSQL
	 * instead asks FeatureToggleService for a fresh toggle on every call.
	 */
	private FeatureToggle featureToggle;
	
	/**
	 * Filled by the first call to getCriterionsForSearchItems and then returned for any later
	 * section id, because the cache is not keyed by section.
	 */
	private List<SearchItemsSettings> criterionsForSearchItems;
	
	private SearchItemsSettingsService searchItemsSettingsService;
	
	public ItemService(Context context){
		super(new ItemDAO(context));
		featureToggle = new FeatureToggleService(context).getFeatureToggle();
		searchItemsSettingsService = new SearchItemsSettingsService(getContext());
	}
	
	/**
	 * The whole batched load runs on a new thread, so every listener callback fires on that
	 * thread, not on the caller's. The list limit and the batch size are also read inside the
	 * thread.
	 */
	public void startLoadOfItemsForList(final ItemsLoadListener itemsLoadListener, final Section currentSection, final ItemGroup itemGroup, final Task currentTask, final TaskExecutionManager taskExecutionManager){
		Thread thread = new Thread(new Runnable() {		
			@Override
			public void run() {
				int limitItems = getServiceProvider().getService(SystemParametersService.class).getSystemParameters().getLimitListItems();
				int batchSize = calculateBatchSizeToLoadItems(limitItems);
				retrieveItemsForList(itemsLoadListener, currentSection, itemGroup, currentTask, batchSize, limitItems, taskExecutionManager);			
			}
		});
		thread.start();
	}
	
	/**
	 * Caps the configured batch size at the list limit. A batch size of 50 with a limit of 30
	 * returns 30, and a batch size of 20 with a limit of 30 returns 20.
	 */
	public int calculateBatchSizeToLoadItems(int limitItems) {
		int batchSize = getServiceProvider().getService(SystemParametersService.class).getSystemParameters().getLoadItensBatchSize();
		return batchSize <= limitItems ? batchSize : limitItems; 
	}
	
	
	/**
	 * Uses batchSize as the item limit as well. Batches are fetched until at least batchSize items
	 * have survived the filter, or until the DAO returns an empty batch.
	 */
	public DataResult<Item> retrieveItemsForList(Section section, ItemGroup itemGroup, Task task, final int batchSize, TaskExecutionManager taskExecutionManager) {
		return retrieveItemsForList(section, itemGroup, task, batchSize, batchSize, taskExecutionManager);
	}
	
	/**
	 * Runs the batched load synchronously on the calling thread. The anonymous listener ignores
	 * the begin and finished callbacks and appends every delivered batch to the query list of the
	 * result created here.
	 */
	public DataResult<Item> retrieveItemsForList(Section section, ItemGroup itemGroup, Task task, final int batchSize, final int itemsLimit, TaskExecutionManager taskExecutionManager) {
		final DataResult<Item> dataResult = new DataResult<Item>(true, null, null);
		retrieveItemsForList(new ItemsLoadListener() {

			@Override
			public void onItemsLoadFinished() {}
			
			@Override
			public void onItemsLoadBegin() {}		
			
			@Override
			public void onItemsLoaded(List<Item> items) {
				dataResult.getQueryResult().addAll(items);
			}
			
		}, section, itemGroup, task, batchSize, itemsLimit, taskExecutionManager);
		
		// Sets the ok flag and message only after all batches are in, because the messages depend
		// on the final count.
		configureDataResultByQueryResult(dataResult);
		
		return dataResult;
	}
	
	public DataResult<Item> retrieveItemsToList(Section section, ItemGroup itemGroup, long taskId, Integer offset, Integer limit, Set<ItemOperandFieldType> itemFieldsUsedByValidationExpressionsThatHideItems, long locationId){
		return itemDao.retrieveItemsToList(section, itemGroup, taskId, offset, limit, itemFieldsUsedByValidationExpressionsThatHideItems, locationId);
	}
	
	/**
	 * Takes both the task id and the location id from the given task.
	 */
	public int countItemsToList(Task task, Section section, ItemGroup itemGroup) {
		return itemDao.countItemsToList(section, itemGroup, task.getId(), task.getLocationId());
	}
	
	/**
	 * The offset advances by the raw batch size, while the stop test counts only the items that
	 * survived the filter. Whole filtered batches are delivered, so the total can pass the limit.
	 * With a limit of 30 and a batch of 20: the first batch keeps 18 (total 18, offset 20), and
	 * the second keeps 20 (total 38). The loop then ends after 38 items have been delivered.
	 */
	public void retrieveItemsForList(final ItemsLoadListener itemsLoadListener, Section section, ItemGroup itemGroup, Task task, int batchSize, int itemsLimit, TaskExecutionManager taskExecutionManager) {
		itemsLoadListener.onItemsLoadBegin();
		
		final int BATCH_SIZE = batchSize;
		int offset = 0;
		int quantityOfItemsAdded = 0;

		// Looked up once per load and passed unchanged to every batch query.
		Set<ItemOperandFieldType> itemFieldsUsedByValidationExpressionsThatHideItems = getItemFieldsUsedByValidationExpressionsThatHideItems(section);
		
		do{
			// The location comes from the manager's current task, re-read on each pass, and is 0
			// when there is no current task. It does not come from the task parameter, which
			// supplies only the id.
			long locationId = taskExecutionManager.getCurrentTask() == null ? 0 : taskExecutionManager.getCurrentTask().getLocationId();
			// The first batch is requested with a null offset. Later ones use multiples of
			// BATCH_SIZE, for example 20, 40, 60 for a batch of 20.
			Integer localOffset = offset == 0 ? null : offset;
			DataResult<Item> dataResult = retrieveItemsToList(section, itemGroup, task.getId(), localOffset, BATCH_SIZE, itemFieldsUsedByValidationExpressionsThatHideItems, locationId);

			// Only an empty raw batch ends the load early. A batch whose items are all hidden by
			// the filter delivers an empty list and the loop continues.
			if(dataResult.getQueryResult().isEmpty()){
				break; 
			}
			List<Item> items = filterByValidationExpression(dataResult.getQueryResult(), section, taskExecutionManager);
			
			itemsLoadListener.onItemsLoaded(items);
			
			quantityOfItemsAdded += items.size();
			offset += BATCH_SIZE;
		}while(quantityOfItemsAdded < itemsLimit);
		
		// Reached after the loop ends, either through an empty batch or through reaching the
		// limit. In both cases begin and finished are each called once.
		itemsLoadListener.onItemsLoadFinished();
	}

	/**
	 * An empty list marks the result not ok with the no-items message. Otherwise the message is
	 * empty below the limit and the limit message at or above it. With a limit of 100, 99 items
	 * give "" and 100 or more give the limit text. The limit is read through a new
	 * SystemParametersService rather than the service provider.
	 */
	private void configureDataResultByQueryResult(DataResult<Item> resultItensFromSectionFilteredByItemsTask) {
		if(resultItensFromSectionFilteredByItemsTask.getQueryResult().isEmpty()){
			resultItensFromSectionFilteredByItemsTask.setOk(false);
			String message = LanguageService.getValue(getContext(), "message.noItems");
			resultItensFromSectionFilteredByItemsTask.setMessage(message);
		}else{
			int limitItems = new SystemParametersService(getContext()).getSystemParameters().getLimitListItems();
			String message = resultItensFromSectionFilteredByItemsTask.getQueryResult().size() < limitItems ? "" : LanguageService.getValue(getContext(), "message.itensLimit", limitItems) ;
			resultItensFromSectionFilteredByItemsTask.setMessage(message);
		}
	}
	
	public int countItensFromSectionWithOrWithoutMixAndGroupFilteredByItemsTask(Section section, ItemGroup selectedGroup, long taskId, long locationId){
		return itemDao.countItensFromSectionWithOrWithoutMixAndGroupFilteredByItemsTask(section, selectedGroup, taskId, locationId);
	}
	
	/**
	 * When the SQL filter applies, the same list instance is returned unevaluated. Otherwise kept
	 * items are simplified and collected in their original order. Hidden items lose their
	 * historicals for this section. The transaction is marked successful only after every item has
	 * been handled, and it is ended in the finally block either way.
	 */
	public List<Item> filterByValidationExpression(List<Item> items, Section section, TaskExecutionManager taskExecutionManager) {
		if(shouldUseValidationExpressionFilterOnSQL(section, taskExecutionManager)) return items;
		
		List<Item> result = new ArrayList<Item>();
		try{
			DataBaseManager.getInstance(getContext()).beginDatabaseTransaction();
			for (Item item : items) {
				if(executeValidationExpression(item, section, taskExecutionManager)){
					item.doLikeSimplifiedObject();
					result.add(item);
				}else{
					removeHistoricalsFromItemAndCurrentSection(item, taskExecutionManager, section);
				}
			}
			DataBaseManager.getInstance(getContext()).setTransactionSuccessful();
		}finally{
			DataBaseManager.getInstance(getContext()).endDataBaseTransaction();
		}
		
		System.gc();
		return result;
	}
	
	/**
	 * The expression call takes no item, so the item is handed over through the manager. Clearing
	 * it in the finally block keeps a failed evaluation from leaving this item set for later
	 * expressions.
	 */
	protected boolean executeValidationExpression(Item item, Section section, TaskExecutionManager taskExecutionManager) {
		try{
			taskExecutionManager.setCurrentItemForExpression(item);
			//the item is shown unless the resulting flow is 4
			return taskExecutionManager.getExpressionsController().executeShowItemsValidationExpressions(section.getId(), taskExecutionManager).getFlow() != 4;
		}finally{
			taskExecutionManager.clearCurrentItemForExpression();
		}
	}
	
	public boolean thereAreNotItemsOnSection(Section section){
		return itemDao.thereAreNotItemsOnSection(section);
	}
	
	/**
	 * A failed base retrieval, including the no-items result of the overload below, is returned as
	 * is. A successful one is replaced by a new ok result with an empty message and the filtered
	 * list.
	 */
	public DataResult<Item> retrieveItemsFromSectionFilteredByItemsTaskAndValidationExpressions(Section section, Task currentTask, TaskExecutionManager taskExecutionManager){
		DataResult<Item> resultItensFromSectionFilteredByItemsTask = retrieveItemsFromSectionFilteredByItemsTask(section, currentTask);
		if(resultItensFromSectionFilteredByItemsTask.isOk()){
			return new DataResult<Item>(true, "", filterByValidationExpression(resultItensFromSectionFilteredByItemsTask.getQueryResult(), section, taskExecutionManager));
		}
		
		return resultItensFromSectionFilteredByItemsTask;
	}
	
	public DataResult<Item> retrieveItemsFromSectionFilteredByItemsTask(Section section, long taskId, long locationId){
		return itemDao.retrieveItemsFromSectionFilteredByItemsTask(section, taskId, locationId);
	}

	/**
	 * Turns an ok but empty DAO result into a not-ok result with the no-items message and a null
	 * list. DAO failures pass through unchanged.
	 */
	public DataResult<Item> retrieveItemsFromSectionFilteredByItemsTask(Section section, Task currentTask) {
		DataResult<Item> resultItensFromSectionFilteredByItemsTask = retrieveItemsFromSectionFilteredByItemsTask(section, currentTask.getId(), currentTask.getLocationId());
		if(resultItensFromSectionFilteredByItemsTask.isOk() && resultItensFromSectionFilteredByItemsTask.getQueryResult().isEmpty()){
			String message = LanguageService.getValue(getContext(), "message.noItems");
			return new DataResult<Item>(false, message, null);
		}
		return resultItensFromSectionFilteredByItemsTask;
	}
	
	public DataResult<Item> retrieveItemByIdFromSectionFilteredByItemsTask(long itemId, Section currentSection, long taskId, long locationId){
		return itemDao.retrieveItemByIdFromSectionFilteredByItemsTask(itemId, currentSection, taskId, locationId);
	}
	
	/**
	 * Returns the first row of an ok, non-empty result. Null therefore stands for both a failed
	 * query and an item that is not in the section for this task.
	 */
	public Item retrieveItemByIdFromSectionFilteredByItemsTask(long itemId, Section currentSection, Task currentTask) {
		DataResult<Item> dataResult = retrieveItemByIdFromSectionFilteredByItemsTask(itemId, currentSection, currentTask.getId(), currentTask.getLocationId());
		if(dataResult.isOk() && !dataResult.getQueryResult().isEmpty()){
			return dataResult.getQueryResult().get(0);
		}
		return null;
	}
	
	/**
	 * Null keywords become "", and others are trimmed. The section's search criteria are pushed
	 * into the DAO before paging. PAGE_SIZE, the limit, is both the raw page size and the cap on
	 * collected items. A failed page is returned immediately. The loop test looks only at raw
	 * pages, so full pages keep being fetched and filtered after the list is full, until a short
	 * or empty page arrives. With a limit of 50, page 0 keeps 30 and page 1 keeps 25, of which
	 * only 20 are added.
	 */
	private DataResult<Item> doSearch(String searchKeywords, Task currentTask, Section currentSection, MasterGroup masterGroup, ItemGroup itemGroup, int limit, TaskExecutionManager taskExecutionManager) {
		final int PAGE_SIZE = limit;
		searchKeywords = searchKeywords == null ? "" : searchKeywords.trim();
		
		int page = 0;
		DataResult<Item> foundItemsResult = null;
		List<Item> foundItemsList = new ArrayList<Item>();
		
		itemDao.setCriterionsForSearchItems(getCriterionsForSearchItems(currentSection.getId()));
		
		do{
			//the first page is requested without offset
			Integer offset = page == 0 ? null : PAGE_SIZE * page;
			DataResult<Item> result = itemDao.searchByAttributesFilteredByItemsTask(searchKeywords, currentSection, masterGroup, itemGroup, offset, PAGE_SIZE, currentTask.getId(), currentTask.getLocationId());
			if(result.isOk()){
				foundItemsResult = result;
			}else{
				return result;
			}
			
			// An empty first page leaves the list empty and leads to the not-found result below.
			if(foundItemsResult.getQueryResult().isEmpty()) break;
			
			List<Item> itemsByValidationExpression = filterByValidationExpression(foundItemsResult.getQueryResult(), currentSection, taskExecutionManager);
			
			for (Item item : itemsByValidationExpression) {
				if(foundItemsList.size() == PAGE_SIZE ) break;
				foundItemsList.add(item);
			}
			
			page++;
		}while(!foundItemsResult.getQueryResult().isEmpty() && foundItemsResult.getQueryResult().size() == PAGE_SIZE && foundItemsResult.isOk());
		
		// Unlike list loading, an empty search is still ok, carrying the item-not-found message
		// and a null list. When called from searchItems the page size equals the list limit, so a
		// full result always carries the limit message.
		if(foundItemsList.isEmpty()){
			return new DataResult<Item>(true, LanguageService.getValue(getContext(), "message.itemNotFound"), null);
		}else{
			int limitItems = getServiceProvider().getService(SystemParametersService.class).getSystemParameters().getLimitListItems();
			String message = foundItemsList.size() < limitItems ? "" : LanguageService.getValue(getContext(), "message.itensLimit", limitItems) ;
			return new DataResult<Item>(true, message, foundItemsList);
		}
	}

	public DataResult<Item> retrieveMandatoryItemsFromSectionFilteredByItemsTask(Section currentSection, long taskId, long locationId){
		return itemDao.retrieveMandatoryItemsFromSectionFilteredByItemsTask(currentSection, taskId, locationId);
	}
	
	/**
	 * The incomplete item id is read before the check. Mandatory items that survive the filter are
	 * kept if they have no field historicals for this section, item and grouping duplicate. The
	 * recorded incomplete item is kept even when it has historicals. If the incomplete id is 7,
	 * item 7 stays either way. Failed or empty DAO results are returned as is.
	 */
	public DataResult<Item> retrieveMandatoryItemsAndIncompleteItemsFromSectionFilteredByItemsTask(Section currentSection, Task currentTask, TaskExecutionManager taskExecutionManager){
		DataResult<Item> dataResult = retrieveMandatoryItemsFromSectionFilteredByItemsTask(currentSection, currentTask.getId(), currentTask.getLocationId());
		ExecutionStateService executionStateService = getServiceProvider().getService(ExecutionStateService.class);
		long incompleteItemId = executionStateService.getExecutionState().getIncompleteItemId();
		if(dataResult.isOk() && !dataResult.getQueryResult().isEmpty()){
			List<Item> itemsByValidationExpression = filterByValidationExpression(dataResult.getQueryResult(), currentSection, taskExecutionManager);
			
			List<Item> items = new ArrayList<Item>();
			for(Item item : itemsByValidationExpression){			
				boolean isItemSelected = FieldHistoricalService.hasFieldHistoricalsForSectionAndItemAndGroupingDuplicateItem(currentSection, item.getId(), item.getGroupingDuplicateItemId(), taskExecutionManager);
				if(!isItemSelected || item.getId() == incompleteItemId){
					items.add(item);
				}
			}
			return new DataResult<Item>(true, "", items);
		}
		return dataResult;
	}
	
	/**
	 * Returns false at the first visible item without any historical in the section. Returns true
	 * when the loop finds no such item.
	 */
	public boolean isAllItensAreCompleted(Task currentTask, Section currentSection, TaskExecutionManager taskExecutionManager) {
		FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(getContext());
		DataResult<Item> itensFromSection = retrieveItemsFromSectionFilteredByItemsTaskAndValidationExpressions(currentSection, currentTask, taskExecutionManager);
		
		for (Item item : itensFromSection.getQueryResult()) {
			if(fieldHistoricalService.hasSomeHistoricalFromSectionAndItem(currentSection.getId(),item.getId(), taskExecutionManager)){
				continue;
			}else {
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Keys of the current field historicals become item ids, and the matching items of the section
	 * are loaded using the location's central id. No keys give an ok result with no list and no
	 * DAO query.
	 */
	public DataResult<Item> retrieveFieldHistoricalItemsBySection(Section currentSection, Location currentLocation, TaskExecutionManager taskExecutionManager){
		DataResult<Item> result = new DataResult<Item>(true, null, null);
		List<String> itensIdsOfItemsWithFieldHistoricals = getItemsIdsByItemsWithFieldHistoricals(currentSection, taskExecutionManager);
		return itensIdsOfItemsWithFieldHistoricals == null || itensIdsOfItemsWithFieldHistoricals.isEmpty() ? result : retrieveByIdsAndSectionId(getItemsIds(itensIdsOfItemsWithFieldHistoricals), currentSection, currentLocation.getCentralId());		
	}
	
	/**
	 * Uses the same item ids, with the location, id and current item group all taken from the
	 * manager. The manager must have a current task whenever any historical exists.
	 */
	public DataResult<Item> getItemsOfNotContainsFieldHistorical(Section currentSection, TaskExecutionManager taskExecutionManager){
		DataResult<Item> result = new DataResult<Item>(true, null, null);
		List<String> itensIdsOfItemsWithFieldHistoricals = getItemsIdsByItemsWithFieldHistoricals(currentSection, taskExecutionManager);
				
		return itensIdsOfItemsWithFieldHistoricals == null || itensIdsOfItemsWithFieldHistoricals.isEmpty() ? result : retrieveItemsOfNotContainsFieldHistorical(getItemsIds(itensIdsOfItemsWithFieldHistoricals), currentSection, taskExecutionManager.getCurrentTask().getLocationId(), taskExecutionManager.getCurrentItemGroup(), taskExecutionManager.getCurrentTask().getId());
				
	}

	/**
	 * The keys combine item id and grouping duplicate id. A null map gives an empty list.
	 */
	public List<String> getItemsIdsByItemsWithFieldHistoricals(Section currentSection, TaskExecutionManager taskExecutionManager) {
		Map<String, Map<Long, FieldHistorical>> fieldHistoricalGroup = FieldHistoricalService.retrieveCurrentFieldHistoricalsFromSection(currentSection.getId(), taskExecutionManager);
		
		List<String> itensIdsOfItemsWithFieldHistoricals = new ArrayList<String>();
		if(fieldHistoricalGroup != null) {
			itensIdsOfItemsWithFieldHistoricals.addAll(fieldHistoricalGroup.keySet());
		}
		return itensIdsOfItemsWithFieldHistoricals;
	}

	/**
	 * Keeps one entry per key, so two keys for the same item with different grouping duplicate ids
	 * yield the same item id twice. A non-numeric id part makes Long.parseLong throw
	 * NumberFormatException.
	 */
	private List<Long> getItemsIds(List<String> itensIdsOfItemsWithFieldHistoricals) {
		List<Long> itemsIds = new ArrayList<Long>();
		for (String key : itensIdsOfItemsWithFieldHistoricals) {
			long itemId = Long.parseLong(FieldHistoricalService.getItemIdForKeyItemIdAndGroupingDuplicateItemId(key));
			itemsIds.add(itemId);
		}
		return itemsIds;
	}
	
	public DataResult<Item> retrieveItemsOfNotContainsFieldHistorical(List<Long> itemIds, Section currentSection, long locationId, ItemGroup itemGroup, long taskId){
		return itemDao.retrieveItemsOfNotContainsFieldHistorical(itemIds, currentSection, locationId, itemGroup, taskId);		
	}
	
	public DataResult<Item> retrieveByIdsAndSectionId(List<Long> itensIdsOfItemsWithFieldHistoricals, Section currentSection, long locationId){			
		return itemDao.retrieveByIdsAndSectionId(itensIdsOfItemsWithFieldHistoricals, currentSection, locationId);
	}
	
	/**
	 * Moves the items named in the historicals to the front, in the order in which each run of
	 * equal item ids first appears. Other items follow in their original order. Historical ids
	 * [5,5,3,8] and items [3,8,9,5] give [5,3,8,9], and the loop stops once i passes the end. Each
	 * search starts at k, so an id already placed, or one absent from items, moves nothing. With
	 * no historicals, idItem stays 0 and the loop exits after one pass.
	 */
	public void sortByFieldHistoricalItemOrdination(List<Item> items, List<FieldHistorical> fieldHistoricalsList) {
		int i = 0, k = 0;
		long idItem = 0;
		do{
			if(i < fieldHistoricalsList.size()){
				idItem = fieldHistoricalsList.get(i).getItemId();
			}
			while(i < fieldHistoricalsList.size() && idItem == fieldHistoricalsList.get(i).getItemId()){
				i++;
			}
			
			for (int j = k; j < items.size(); j++) {
				if(items.get(j).getId() == idItem){
					items.add(k, items.remove(j));
					k++;
					break;
				}
			}
		}while(k != items.size() && idItem != 0 && i < fieldHistoricalsList.size());
	}

	public FeatureToggle getFeatureToggle() {
		return featureToggle;
	}

	/**
	 * Only the keywords of the query are used. When the toggle is on, master group and item group
	 * are passed as null. The list limit doubles as the search page size.
	 */
	public DataResult<Item> searchItems(ItemQuery query, Task currentTask, Section currentSection, MasterGroup masterGroup, ItemGroup itemGroup, TaskExecutionManager taskExecutionManager){
		SystemParametersService systemParametersService = getServiceProvider().getService(SystemParametersService.class);
		int limitListItems = systemParametersService.getSystemParameters().getLimitListItems();
		
		boolean enableSearchItemsEverWithoutConsiderMasterGroupAndGroup = getFeatureToggle().isEnableSearchItemsEverWithoutConsiderMasterGroupAndGroup();
		
		DataResult<Item> result = doSearch(query.getSearchKeywords(), currentTask, currentSection, enableSearchItemsEverWithoutConsiderMasterGroupAndGroup ? null : masterGroup, enableSearchItemsEverWithoutConsiderMasterGroupAndGroup ? null : itemGroup, limitListItems, taskExecutionManager);
		return result;
	}

	/**
	 * Deletes the historicals of this item and section under the current activity historical,
	 * matched by grouping duplicate id. The in-memory current historicals are removed only when
	 * the delete succeeds. This keeps memory in step with the database.
	 */
	public DataResult<FieldHistorical> removeHistoricalsFromItemAndCurrentSection(Item item, TaskExecutionManager taskExecutionManager, Section currentSection) {
		ActivityHistorical activityHistorical = taskExecutionManager.getCurrentActivityHistorical();
		FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(getContext());
		
		DataResult<FieldHistorical> result = fieldHistoricalService.deleteByItemSectionAndActivityHistorical(item.getId(), currentSection.getId(), activityHistorical.getId(), item.getGroupingDuplicateItemId());
		if(result.isOk()){
			fieldHistoricalService.removeCurrentFieldHistoricalsFromSectionAndItem(currentSection, item, taskExecutionManager);
		}
		return result;
	}

	/**
	 * An incomplete item id of 0 means nothing is recorded. Otherwise the task, the section and
	 * the item are looked up in turn. The incomplete information is cleared as soon as one of them
	 * is missing, and kept when all three are found.
	 */
	public void clearPendingItemAsIncompleteIfRelationshipDoesNotAlreadyExists() {
		ExecutionStateService service = getServiceProvider().getService(ExecutionStateService.class);
		ExecutionState state = service.getExecutionState();
		
		if(state.getIncompleteItemId() == 0){
			return;
		}
		
		TaskService taskService = getServiceProvider().getService(TaskService.class);
		Task task = taskService.retrieveById((int) state.getIncompleteItemTaskId());
		
		if(task == null) {
			service.clearIncompleteActivityInformation();
			return;
		}
		
		SectionService sectionService = getServiceProvider().getService(SectionService.class);
		Section section = sectionService.retrieveById((int) state.getIncompleteItemSectionId());
		
		if(section == null){
			service.clearIncompleteActivityInformation();
			return;
		}
		
		Item item = retrieveItemByIdFromSectionFilteredByItemsTask((int) state.getIncompleteItemId(), section, task);
		
		if(item == null){
			service.clearIncompleteActivityInformation();
		}
	}
	
	public DataResult<Item> retrieveByIdAndSection(long itemId, Section currentSection, long locationId) {
		return itemDao.retrieveByIdAndSection(itemId, currentSection, locationId);
	}

	public DataResult<Item> retrieveItemsFromSectionFilteredByItemsTaskForRunSectionValueExpressions(Section section, Task task, int limit, int offset) {
		return itemDao.retrieveItemsFromSectionFilteredByItemsTaskForRunSectionValueExpressions(section, task.getId(), limit, offset, task.getLocationId());
	}

	/**
	 * Adds one item group id per returned row, in DAO order, keeping any repeats.
	 */
	public List<Long> retrieveItemGroupId() {
		List<Long> itemGroupIds = new ArrayList<Long>();
		DataResult<Item> dataResult = itemDao.retrieveItemGroupId();
		for (Item item : dataResult.getQueryResult()) {
			itemGroupIds.add(item.getItemGroupId());
		}
		return itemGroupIds;
	}

	/**
	 * The item fields come from the section's hiding expressions, and the DAO receives them with
	 * each list batch.
	 */
	public Set<ItemOperandFieldType> getItemFieldsUsedByValidationExpressionsThatHideItems(Section section) {
		ValidationExpressionService validationExpressionService = getServiceProvider().getService(ValidationExpressionService.class);
		DataResult<ValidationExpressionVO> retrieveExpressionsThatHideItemsOfSection = validationExpressionService.retrieveExpressionsThatHideItemsOfSection(section.getId());
		return validationExpressionService.getItemFieldsUsedByValidationExpressions(retrieveExpressionsThatHideItemsOfSection.getQueryResult());
	}

	/**
	 * The cursor is returned open. This class does not close it.
	 */
	public Cursor countItemsFromItemGroup(Section currentSection, long taskId, long locationId) {
		return itemDao.countItemsFromItemGroup(currentSection, taskId, locationId);
	}

	/**
	 * Also returned open, and the DAO method used here is named in the singular.
	 */
	public Cursor countItemsFromMasterGroup(Section currentSection, long taskId, long locationId) {
		return itemDao.countItemFromMasterGroup(currentSection, taskId, locationId);
	}

	/**
	 * True only for counts of 2 or more.
	 */
	public boolean isQuantityItemsIsGreaterThanOne(ItemGroup itemGroup, Section currentSection, long taskId, long locationId){		
		int itens =  itemDao.countItemsFromItemGroup(itemGroup, currentSection, taskId, locationId);
		if(itens > 1){
			return true;
		}
		return false;
	}
	
	/**
	 * The item's custom field values are deleted after the row, whatever the row deletion
	 * returned. The result reflects only the row deletion.
	 */
	@Override
	public DataResult<Item> delete(Item model) {
		DataResult<Item> dataResult = super.delete(model);
		CustomFieldValueService customFieldValueService = getServiceProvider().getService(CustomFieldValueService.class);
		customFieldValueService.deleteByItem(model);
		return dataResult;
	}
	
	/**
	 * As with delete, all item custom field values are cleared regardless of the superclass
	 * result.
	 */
	@Override
	public DataResult<Item> deleteAll() {
		DataResult<Item> dataResult = super.deleteAll();
		CustomFieldValueService customFieldValueService = getServiceProvider().getService(CustomFieldValueService.class);
		customFieldValueService.deleteAllItemValues();
		return dataResult;
	}
	
	/**
	 * Passes the column name "id" to the generic DAO lookup.
	 */
	public HashSet<Long> retrieveAllIds() {
		return itemDao.retrieveAllIds("id");
	}
	
	/**
	 * The keywords are stored untrimmed. Trimming happens in doSearch.
	 */
	public ItemQuery createItemQueryForSearch(String wordsToConsider) {
		MobileParametersService mobileParametersService = getServiceProvider().getService(MobileParametersService.class);
		MobileParameters mobileParameters = mobileParametersService.getMobileParameters();
		ItemQuery query = new ItemQuery();
		query.setQueryType(mobileParameters.getOptionSearchItems());
		query.setSearchKeywords(wordsToConsider);
		return query;
	}
	
	/**
	 * True only when both the section id and the item id match the recorded incomplete pair.
	 */
	public boolean isSectionAndItemIncompleted(Item item, ExecutionState executionState, Section section){
		return executionState.getIncompleteItemSectionId() == section.getId() && executionState.getIncompleteItemId() == item.getId();
	}
	
	/**
	 * Only the query list is returned, so the DAO's ok flag and message are dropped.
	 */
	public List<Item> getItemsWithSomeIncompletedFieldHistoricalByActivityHistoricalAndSection(long activityHistoricalId, Section section, long locationId) {
		return itemDao.getItemsWithSomeIncompletedFieldHistoricalByActivityHistoricalAndSection(activityHistoricalId, section, locationId).getQueryResult();
	}
	
	/**
	 * The DAO's ok flag and message are not carried over, and both paths return an ok result with
	 * an empty message. The SQL check uses the passed manager, but the in-memory filter uses
	 * TaskExecutionManager.getInstance().
	 */
	public DataResult<Item> retrieveByItemsTagsAndSectionId(Set<String> itemsId, Section section, Task task, TaskExecutionManager taskExecutionManager){
		DataResult<Item> result = itemDao.retrieveByItemsTagsAndSectionId(itemsId, section, task.getLocationId(), task.getId());
		List<Item> itensByValidationExpression = result.getQueryResult();
		if(shouldUseValidationExpressionFilterOnSQL(section, taskExecutionManager)) return new DataResult<Item>(true, "", itensByValidationExpression);
		
		itensByValidationExpression = filterByValidationExpression(itensByValidationExpression, section, TaskExecutionManager.getInstance());
		return new DataResult<Item>(true, "", itensByValidationExpression);
	}

	/**
	 * Follows the same pattern as retrieveByItemsTagsAndSectionId: the SQL check uses the passed
	 * manager, the filter uses the singleton, and the result is always ok.
	 */
	public DataResult<Item> retrieveOnlyItemsWithAdditionalInfo(Section currentSection, long locationId, TaskExecutionManager taskExecutionManager) {
		DataResult<Item> result = itemDao.retrieveOnlyItemsWithAdditionalInfo(currentSection, locationId);
		List<Item> itensByValidationExpression = result.getQueryResult();
		if(shouldUseValidationExpressionFilterOnSQL(currentSection, taskExecutionManager)) return new DataResult<Item>(true, "", itensByValidationExpression);
		itensByValidationExpression = filterByValidationExpression(itensByValidationExpression, currentSection, TaskExecutionManager.getInstance());
		return new DataResult<Item>(true, "", itensByValidationExpression);
	}
	
	/**
	 * Both branches set the typeface, so the view keeps no style from an item shown in it before.
	 */
	public void setItemDescriptionOnItemsAdapter(TextView itemTextView, Item item, ExecutionState executionState, Section currentSection){
		if(isSectionAndItemIncompleted(item, executionState, currentSection)){
			itemTextView.setTypeface(null, Typeface.BOLD);
		}else{
			itemTextView.setTypeface(null, Typeface.NORMAL);
		}
		itemTextView.setText(item.toString());
	}
	
	/**
	 * Historicals are found under the item's combined key. The row is hidden when the flag is off,
	 * when nothing is found, or when the section allows duplicate items. Visible entries join as
	 * "description answer - ". The text is cut at the last '-', so "Weight 12 - Color red - "
	 * shows as "Weight 12 - Color red " with a trailing space. If no historical is marked for the
	 * list, the view is hidden.
	 */
	public void setItemFieldHistoricalsOnItemsAdapter(TextView itemFieldHistoricalsTextView, Item item, Section currentSection, boolean showFieldHistoricalsAtItemsList , Map<String, Map<Long, FieldHistorical>> fieldHistoricalsGroupMap, FieldHistoricalService fieldHistoricalService){
		if(showFieldHistoricalsAtItemsList){
			Map<Long, FieldHistorical> fieldHistoricalsMap = fieldHistoricalsGroupMap.get(FieldHistoricalService.getKeyForItemIdAndGroupingDuplicateItemId(item.getId(), item.getGroupingDuplicateItemId()));
			if(fieldHistoricalsMap == null || fieldHistoricalsMap.size() <= 0 || currentSection.isAllowDuplicateItems()){
				itemFieldHistoricalsTextView.setVisibility(View.GONE);
			}else{
				StringBuilder fieldHistoricalsToShow = new StringBuilder();
				for (FieldHistorical fieldHistorical : fieldHistoricalsMap.values()) {
					if(fieldHistorical.isFieldShowAtItemsList()){
						fieldHistoricalsToShow.append(fieldHistorical.getFieldDescription());
						fieldHistoricalsToShow.append(" ");
						fieldHistoricalsToShow.append(fieldHistoricalService.getFormattedAnswer(fieldHistorical, getContext()));
						fieldHistoricalsToShow.append(" - ");
					}
				}
				if(fieldHistoricalsToShow.length() > 0){
					itemFieldHistoricalsTextView.setText(fieldHistoricalsToShow.substring(0, fieldHistoricalsToShow.lastIndexOf("-")));
					itemFieldHistoricalsTextView.setVisibility(View.VISIBLE);
				}else{
					itemFieldHistoricalsTextView.setVisibility(View.GONE);
				}
			}
		}else{
			itemFieldHistoricalsTextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Visibility starts from incomplete-or-has-historical, and setting an image never makes the
	 * view visible again. So a not-added item without a historical stays gone despite its icon. In
	 * duplicate-allowing sections, added items are hidden and others get the add icon. In other
	 * sections, added items are hidden when duplication is disabled or the item is mandatory, and
	 * otherwise get the remove icon. A final GONE becomes INVISIBLE, which keeps the icon's layout
	 * space, when hideActionIconWhenGone is set outside single selection.
	 */
	public void setActionIconForItemsAdapter(ImageView actionImageView, Item item, ExecutionState executionState, Section currentSection, boolean hasSomeHistorical, boolean isAddedItem, boolean isDisableDuplicationItems, boolean hideActionIconWhenGone, boolean isSingleSelection){
		actionImageView.setVisibility(isSectionAndItemIncompleted(item, executionState, currentSection) || hasSomeHistorical ? View.VISIBLE : View.GONE);
		if(currentSection.isAllowDuplicateItems()){
			if(isAddedItem){
				actionImageView.setVisibility(View.GONE);
			}else{
				actionImageView.setImageResource(R.drawable.icon_add_black);
			}
		}else{
			if(isAddedItem){
				if(isDisableDuplicationItems || item.isMandatory()){
					actionImageView.setVisibility(View.GONE);
				}else{
					actionImageView.setImageResource(R.drawable.icon_remove_gray);
				}
			}else{
				actionImageView.setImageResource(R.drawable.icon_remove_gray);
			}
		}
		if(actionImageView.getVisibility() == View.GONE && hideActionIconWhenGone && !isSingleSelection){
			actionImageView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The view is made visible first, so only the last branch hides it. The priority is:
	 * incomplete (alert), then historical (completed), then mandatory or hideImageStatus
	 * (mandatory icon), otherwise gone.
	 */
	public void setImageItemStatusForItemsAdapter(ImageView imageItemStatus, Item item, ExecutionState executionState, Section currentSection, boolean hasSomeHistorical, boolean hideImageStatus){
		imageItemStatus.setVisibility(View.VISIBLE);
		if(isSectionAndItemIncompleted(item, executionState, currentSection)){
			imageItemStatus.setImageResource(R.drawable.icon_alert);
		}else if(hasSomeHistorical){
			imageItemStatus.setImageResource(R.drawable.icon_completed);
		}else{
			if(item.isMandatory() || hideImageStatus){
				imageItemStatus.setImageResource(R.drawable.icon_mandatory);
			}else{
				imageItemStatus.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Item ids are deduplicated in first-seen order before the single DAO lookup, so duplicated
	 * items of one item are fetched once.
	 */
	public HashMap<Long, Item> getItemsByIds(List<ItemIdAndGroupingDuplicatedItem> itensIdsOfItemsWithFieldHistoricals) {
		List<Long> itemsId = new ArrayList<Long>();
		for (ItemIdAndGroupingDuplicatedItem itemIdAndGroupingDuplicatedItem : itensIdsOfItemsWithFieldHistoricals) {
			long itemId = itemIdAndGroupingDuplicatedItem.getItemId();
			if(!itemsId.contains(itemId)) itemsId.add(itemId);
		}
		return itemDao.getItemsByIds(itemsId);
	}
	
	/*
	 * Se mais que uma expressão se mostrar, o melhor é não utilizar o filtro por SQL.
	 * */
	public boolean shouldUseValidationExpressionFilterOnSQL(Section section, TaskExecutionManager taskExecutionManager){
		// The hiding expressions are read again on every call, which means once per batch or page
		// through filterByValidationExpression. A null or empty list also gives false, and only a
		// single expression goes on to the detailed check.
		ValidationExpressionService service = getServiceProvider().getService(ValidationExpressionService.class);
		DataResult<ValidationExpressionVO> result = service.retrieveExpressionsThatHideItemsOfSection(section.getId());
		List<ValidationExpressionVO> expressions = result.getQueryResult();
		return expressions != null && expressions.size() == 1 ? shouldUseValidationExpressionFilterOnSQL(expressions.get(0), taskExecutionManager) : false;
	}
	
	/**
	 * Short-circuits in order: the feature toggle, then a non-null expression, then no parentheses
	 * in its tree, then no multiple-filter custom entity operand. No tree is built and no operand
	 * parsed while the toggle is off.
	 */
	public boolean shouldUseValidationExpressionFilterOnSQL(ValidationExpressionVO expression, TaskExecutionManager taskExecutionManager){
		return getServiceProvider().getService(FeatureToggleService.class).getFeatureToggle().isEnableValidationExpressionOnShowItemsBySql() && expression != null && !new ExpressionTree(expression).hasParentheses() && !hasCustomEntityMultipleFilterFunctionOperand(expression, taskExecutionManager);
	}
	
	/*
	 * Caso tenha o CustomEntityMultipleFilterFunctionOperand não é utilizado o filtro por SQL.
	 * */
	
	private boolean hasCustomEntityMultipleFilterFunctionOperand(ValidationExpressionVO expression, TaskExecutionManager taskExecutionManager){
		// Builds its own tree from the expression and parses each operand token with a parser
		// bound to the manager. It returns at the first matching operand.
		ExpressionTree expressionTree = new ExpressionTree(expression);
		List<ExpressionTreeNode> operandNodes = expressionTree.getAllOperandNodes();
		OperandParser operandParser = new OperandParser(getContext(), taskExecutionManager);
		
		for (ExpressionTreeNode expressionTreeNode : operandNodes) {
			Object operand = operandParser.parseOperand(expressionTreeNode.getToken(), expression);
			if(operand instanceof CustomEntityMultipleFilterFunctionOperand) return true;
		}
		
		return false;
	}

	/**
	 * The section id matters only on the first call. If the service returns null, the lookup is
	 * repeated on the next call.
	 */
	public List<SearchItemsSettings> getCriterionsForSearchItems(long sectionId) {
		if(criterionsForSearchItems == null){
			criterionsForSearchItems = searchItemsSettingsService.getCriterionsBySectionIdAndToConsultTrue(sectionId);
		}
		return criterionsForSearchItems;
	}
	
	/**
	 * Current wall-clock time in milliseconds since the epoch.
	 */
	public long generateTimeStamp(){
		return new Date().getTime();
	}

}
