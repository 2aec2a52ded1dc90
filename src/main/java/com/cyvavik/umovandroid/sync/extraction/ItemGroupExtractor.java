/*
 * Applies synced item group records. onExtractBegin clears the cached item search result and loads
 * the stored group ids. Each record is then either collected with addIdToBeDeleted or created or
 * updated, depending on whether its id was already stored.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.ItemGroupService;

import java.util.HashSet;

public class ItemGroupExtractor extends EntityExtractor {
	
	private ItemGroupService itemGroupService;
	private HashSet<Long> ids;
	
	public ItemGroupExtractor(Context context) {
		itemGroupService = new ItemGroupService(context);
	}

	@Override
	public CrudService getService() {
		return itemGroupService;
	}

	@Override
	public void onExtractBegin() {
		// ao realizar a sincronização o busca fica a null, assim o resultado é compilado novamente
		TaskExecutionManager.getInstance().setCurrentItemsSearchResult(null);
		this.ids = itemGroupService.retrieveAllIds();
	}

	@Override
	public void extractRecord(RecordData data) {
		ItemGroup itemGroup = new ItemGroup();
        itemGroup.setId(data.getNextLong());
        itemGroup.setDescription(data.getNextString());
        itemGroup.setMasterGroupId(data.getNextLong());
        itemGroup.setUrlIconDownload(data.getNextString());
        // The delete flag sits between other columns, so it is kept in a local and acted on only
        // after the remaining columns are read.
        boolean delete = data.getNextBooleanAs1Or0();
        itemGroup.setAlternativeId(data.getNextString());
        itemGroup.setExhibitionOrder(data.getNextInt());
        if (delete)
        	super.addIdToBeDeleted(itemGroup.getId());
        else
        	createOrUpdate(itemGroup);
	}
	
	private void createOrUpdate(ItemGroup itemGroup) {
		// Ids created in this sync join the set, so a repeated id later in the same sync becomes
		// an update.
		if (ids.contains(itemGroup.getId())) {
			itemGroupService.update(itemGroup);
		} else {
			ids.add(itemGroup.getId());
			itemGroupService.create(itemGroup);
		}
	}

}
