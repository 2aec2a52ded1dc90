/*
 * Reads each four-field record that links a section to an item group, and creates it, updates it
 * or queues it for deletion through SectionItemGroupService. onExtractBegin loads the stored ids.
 * extractRecord checks that set to choose update over create and adds each newly created id, so a
 * repeated id later in the same run becomes an update.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.SectionItemGroup;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.SectionItemGroupService;

import java.util.HashSet;

public class SectionItemGroupExtractor extends EntityExtractor {

	private SectionItemGroupService sectionItemGroupService;

	private HashSet<Long> ids;

	public SectionItemGroupExtractor(Context context) {
		super();

		this.sectionItemGroupService = new SectionItemGroupService(context);
	}

	@Override
	public CrudService getService() {
		return sectionItemGroupService;
	}

	@Override
	public void onExtractBegin() {
		ids = sectionItemGroupService.retrieveAllIds();
	}

	@Override
	public void extractRecord(RecordData recordData) {
		SectionItemGroup sectionItemGroup = new SectionItemGroup();

		sectionItemGroup.setId(recordData.getNextLong());
		sectionItemGroup.setSectionId(recordData.getNextLong());
		sectionItemGroup.setItemGroupId(recordData.getNextLong());

		// The last field is the delete flag: '1' sends the id to addIdToBeDeleted and skips the
		// write, while any other value, such as '0', creates or updates the row.
		boolean shouldDelete = recordData.getNextBooleanAs1Or0();

		if (shouldDelete) {
			addIdToBeDeleted(sectionItemGroup.getId());
		} else {
			createOrUpdate(sectionItemGroup);
		}
	}

	private void createOrUpdate(SectionItemGroup sectionItemGroup) {
		final boolean alreadyExists = ids.contains(sectionItemGroup.getId());

		if (alreadyExists) {
			sectionItemGroupService.update(sectionItemGroup);
		} else {
			ids.add(sectionItemGroup.getId());
			sectionItemGroupService.create(sectionItemGroup);
		}
	}

}
