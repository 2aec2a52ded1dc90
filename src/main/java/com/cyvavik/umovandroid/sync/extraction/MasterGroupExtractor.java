/*
 * Turns each positional record into a MasterGroup and either creates it, updates it or queues it
 * for deletion through MasterGroupService. onExtractBegin loads the set of stored ids. Each later
 * extractRecord call checks that set and adds to it to choose between create and update, so
 * onExtractBegin must run first.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.MasterGroupService;

import java.util.HashSet;

public class MasterGroupExtractor extends EntityExtractor {

	private MasterGroupService masterGroupService;
	private HashSet<Long> ids;

	public MasterGroupExtractor(Context context) {
		super();

		this.masterGroupService = new MasterGroupService(context);
	}

	@Override
	public CrudService getService() {
		return masterGroupService;
	}

	@Override
	public void onExtractBegin() {
		// Clears the shared task manager's current items search result before any master group is
		// loaded.
		TaskExecutionManager.getInstance().setCurrentItemsSearchResult(null);

		ids = masterGroupService.retrieveAllIds();
	}

	@Override
	public void extractRecord(RecordData recordData) {
		MasterGroup masterGroup = new MasterGroup();

		masterGroup.setId(recordData.getNextLong());
		masterGroup.setDescription(recordData.getNextString());
		masterGroup.setUrlIconDownload(recordData.getNextString());

		// The delete flag sits between the icon URL and the alternative id, so it must be read at
		// that position even though it is used last.
		boolean shouldDelete = recordData.getNextBooleanAs1Or0();
		masterGroup.setAlternativeId(recordData.getNextString());
		masterGroup.setExhibitionOrder(recordData.getNextInt());

		if (shouldDelete) {
			addIdToBeDeleted(masterGroup.getId());
		} else {
			createOrUpdate(masterGroup);
		}
	}

	private void createOrUpdate(MasterGroup masterGroup) {
		final boolean alreadyExists = ids.contains(masterGroup.getId());

		if (alreadyExists) {
			masterGroupService.update(masterGroup);
		} else {
			ids.add(masterGroup.getId());
			masterGroupService.create(masterGroup);
		}
	}

}
