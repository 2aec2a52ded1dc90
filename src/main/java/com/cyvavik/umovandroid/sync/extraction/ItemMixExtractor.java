/*
 * Applies synced item mix records by id. Stored ids are loaded at the start, then flagged records
 * are collected with addIdToBeDeleted and the rest are created or updated.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.ItemMix;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.ItemMixService;

import java.util.HashSet;

public class ItemMixExtractor extends EntityExtractor {
	
	private ItemMixService itemMixService;
	private HashSet<Long> itemsMixIds;
	
	public ItemMixExtractor(Context context) {
		itemMixService = new ItemMixService(context);
	}
	
	@Override
	public CrudService getService() {
		return itemMixService;
	}

	@Override
	public void onExtractBegin() {
		itemsMixIds = itemMixService.retrieveAllIds();
	}

	@Override
	public void extractRecord(RecordData data) {
		ItemMix itemMix = new ItemMix();
        itemMix.setMixId(data.getNextLong());
        itemMix.setItemId(data.getNextLong());
        itemMix.setOrdination(data.getNextInt());
        boolean delete = data.getNextBooleanAs1Or0();
        // The record id comes last, after the delete flag, so the branch below has to wait until
        // it has been read.
        itemMix.setId(data.getNextLong());
        if (delete) {
        	super.addIdToBeDeleted(itemMix.getId());
        } else {
        	createOrUpdate(itemMix);
        }
	}

	protected void createOrUpdate(ItemMix itemMix) {
		// New ids join the set, so a second record with the same id in one sync updates instead of
		// creating twice.
		if (itemsMixIds.contains(itemMix.getId())) {
			itemMixService.update(itemMix);
		} else {
			itemsMixIds.add(itemMix.getId());
			itemMixService.create(itemMix);
		}
	}

}
