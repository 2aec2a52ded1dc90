/*
 * Applies synced item records to local storage. onExtractBegin loads the ids of stored items and
 * of items that have tags; extractRecord rewrites each item's tags, then either passes its id to
 * addIdToBeDeleted or creates or updates it. onExtractEnd also removes item custom field values
 * for the collected ids.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.CustomFieldValueService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.ItemsTagsService;

import java.util.HashSet;
import java.util.Set;

public class ItemExtractor extends EntityExtractor {

	private ItemService itemService;
	private CustomFieldValueService customFieldValueService;
	private ItemsTagsService itemsTagsService;
	/**
	 * Ids of stored items, loaded in onExtractBegin and grown by createOrUpdate; it is null before
	 * onExtractBegin, so extractRecord must not run earlier.
	 */
	private HashSet<Long> ids;
	/**
	 * Ids of items that had tags when extraction began; it is not changed while records are
	 * processed.
	 */
	private Set<Long> itemsIdsFromItemsTags = new HashSet<Long>(); 
	
	public ItemExtractor(Context context) {
		itemService = new ItemService(context);
		customFieldValueService = new CustomFieldValueService(context);
		itemsTagsService = new ItemsTagsService(context);
	}
	
	@Override
	public CrudService getService() {
		return itemService;
	}

	@Override
	public void onExtractBegin() {
		// ao realizar a sincronização o busca fica a null, assim o resultado é compilado novamente
		TaskExecutionManager.getInstance().setCurrentItemsSearchResult(null);
		this.ids = itemService.retrieveAllIds();
		this.itemsIdsFromItemsTags = itemsTagsService.retrieveAllItemsIds();
	}

	@Override
	public void extractRecord(RecordData data) {
		Item item = new Item();
        item.setId(data.getNextLong());
        item.setDescription(data.getNextString());
        item.setItemGroupId(data.getNextLong());
        item.setAlternativeId(data.getNextString());
        item.setCustomField1(data.getNextString());
        item.setCustomField2(data.getNextString());
        item.setCustomField3(data.getNextString());
        item.setCustomField4(data.getNextString());
        item.setCustomField5(data.getNextString());
        item.setCustomField6(data.getNextString());
        item.setCustomField7(data.getNextString());
        item.setCustomField8(data.getNextString());
        item.setCustomField9(data.getNextString());
        item.setCustomField10(data.getNextString());
        item.setCustomFieldsUniqueField(data.getNextString());
        item.setMasterGroupId(data.getNextLong());
        item.setDelete(data.getNextBooleanAs1Or0());
        item.setUrlIconDownload(data.getNextString());
        item.setTags(data.getNextString());
        
        // verificando se é necessário deletar as tags antes de incluir
        manageItemsTags(item);

        if (item.isDelete()){
        	super.addIdToBeDeleted(item.getId());
        }
        else{
        	createOrUpdate(item);
        }
	}
	
	/**
	 * Old tags are deleted only for items found in the tag set, then the record's tags are added;
	 * this runs for every record, including ones flagged for deletion.
	 */
	private void manageItemsTags(Item item) {
		if (itemsIdsFromItemsTags.contains(item.getId()))
			itemsTagsService.deleteByItemId(item.getId());
		itemsTagsService.addItemsTags(item);
	}

	/**
	 * Example: id 7, not stored at the start, is created and added to ids, so a second record for
	 * 7 in the same sync becomes an update rather than a second insert.
	 */
	public void createOrUpdate(Item item) {
		if (ids.contains(item.getId())) {
			itemService.update(item);
		} else {
			ids.add(item.getId());
			itemService.create(item);
		}
	}

	@Override
	public void onExtractEnd() {
		super.onExtractEnd();
		// Runs after the base end step; the size check means the custom field service is not
		// called when no item was flagged.
		if (super.getIdsToBeDeleted().size() > 0) {
			customFieldValueService.deleteByEntityTypeAndRecordIdIn(CustomFieldEntityType.ITEM, super.getIdsToBeDeleted());
		}
	}

	/**
	 * Replaces the service built by the constructor; it must be set before onExtractBegin for the
	 * id lookup to use it.
	 */
	public void setItemService(ItemService itemService) {
		this.itemService = itemService;
	}
	
	public void setCustomFieldValueService(CustomFieldValueService customFieldValueService) {
		this.customFieldValueService = customFieldValueService;
	}

}
