/*
 * Builds the single eight-field header record from the given SyncHeader.
 */
package com.cyvavik.umovandroid.sync.historical;

import com.cyvavik.umovandroid.model.SyncHeader;

public class SyncHeaderSync extends EntityHistoricalDataGenerator{

	private SyncHeader syncHeader;
	
	public SyncHeaderSync(StringBuilder entityData, SyncHeader syncHeader) {
		super("HEADER", entityData);
		this.syncHeader = syncHeader;
	}

	@Override
	public void generateRecordsData() {
		HistoricalRecord historicalRecord = new HistoricalRecord();
		
		historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(this.syncHeader.getDeviceId());
		historicalRecord.addField(syncHeader.getMustValidateDeviceId() ? 1 : 0);
		// Fields 3 to 6 are empty placeholders that hold their positions. With device id abc,
		// validation on, send-data on and battery 50, the record renders as abc|1|||||1|50^.
		historicalRecord.addField("");
		historicalRecord.addField("");
		historicalRecord.addField("");
		historicalRecord.addField("");
		historicalRecord.addField(syncHeader.isSyncMustSendData() ? 1 : 0);
		historicalRecord.addField(syncHeader.getBatteryLevel());

		addRecord(historicalRecord);
	}

	
}
