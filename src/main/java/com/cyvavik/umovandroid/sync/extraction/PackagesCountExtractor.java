/*
 * Copies the package count and message from one record into the supplied SyncResult, and marks the
 * status ok only when the count is zero or more, so -1 reads as a failure.
 */
package com.cyvavik.umovandroid.sync.extraction;

import com.cyvavik.umovandroid.model.SyncResult;

public class PackagesCountExtractor extends EntityExtractor {

	private SyncResult syncResult;

	public PackagesCountExtractor(SyncResult syncResult) {
		super();

		this.syncResult = syncResult;
	}

	@Override
	public void extractRecord(RecordData recordData) {
		syncResult.setPackagesCount(recordData.getNextInt());
		syncResult.setStatusOk(syncResult.getPackagesCount() >= 0);
		syncResult.setMessage(recordData.getNextString());
	}

}
