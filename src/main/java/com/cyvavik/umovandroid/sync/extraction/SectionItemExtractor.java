/*
 * Reads each section item record, which links a section to an item with a mandatory flag and an
 * ordination, and creates it, updates it or queues it for deletion through SectionItemService. The
 * id set loaded in onExtractBegin decides between create and update and grows as items are
 * created, so onExtractBegin must come before extractRecord.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.SectionItem;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.SectionItemService;

import java.util.HashSet;

public class SectionItemExtractor extends EntityExtractor {

	private SectionItemService sectionItemService;
	private HashSet<Long> ids;

	public SectionItemExtractor(Context context) {
		super();

		sectionItemService = new SectionItemService(context);
	}

	@Override
	public CrudService getService() {
		return sectionItemService;
	}

	@Override
	public void onExtractBegin() {
		ids = sectionItemService.retrieveAllIds();
	}

	@Override
	public void extractRecord(RecordData recordData) {
		SectionItem sectionItem = new SectionItem();
		sectionItem.setId(recordData.getNextLong());
		sectionItem.setSectionId(recordData.getNextLong());
		sectionItem.setItemId(recordData.getNextLong());
		sectionItem.setMandatory(recordData.getNextBooleanAs1Or0());

		// The delete flag is the fifth field, before the ordination; for example, fields
		// 3,10,40,1,1,2 queue id 3 for deletion.
		final boolean shouldDelete = recordData.getNextBooleanAs1Or0();
		sectionItem.setOrdination(recordData.getNextInt());

		if (shouldDelete) {
			addIdToBeDeleted(sectionItem.getId());
		} else {
			createOrUpdate(sectionItem);
		}
	}

	private void createOrUpdate(SectionItem sectionItem) {
		final boolean alreadyExists = ids.contains(sectionItem.getId());

		if (alreadyExists) {
			sectionItemService.update(sectionItem);
		} else {
			ids.add(sectionItem.getId());
			sectionItemService.create(sectionItem);
		}
	}

}
