/*
 * Reads the server's sync answer into the SyncResult object passed by the caller.
 */
package com.cyvavik.umovandroid.sync.extraction;

import com.cyvavik.umovandroid.model.SyncResult;

/**
 * Entity 1, the server's answer to the sync: |status (1 ok, 0 refused)|message|invalid login (1/0).
 */
public class SyncResultExtractor extends EntityExtractor {

	private SyncResult syncResult;

	public SyncResultExtractor(SyncResult syncResult) {
		super();

		this.syncResult = syncResult;
	}

	@Override
	public void extractRecord(RecordData recordData) {
		// The fields are read in record order: status, then message, then the invalid login flag.
		// Reordering these calls would misread the record.
		syncResult.setStatusOk(recordData.getNextBooleanAs1Or0());
		syncResult.setMessage(recordData.getNextString());
		syncResult.setInvalidLoginFromInsideApplication(recordData.getNextBooleanAs1Or0());
	}

}
