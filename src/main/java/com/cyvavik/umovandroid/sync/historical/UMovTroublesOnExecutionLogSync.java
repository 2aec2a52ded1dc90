/*
 * Sends the whole content of the injected log service's file as a single record under the
 * UMOVTROUBLESONEXECUTIONLOG entity name, appended to the shared historical buffer.
 */
package com.cyvavik.umovandroid.sync.historical;

import com.cyvavik.umovandroid.service.UMovTroublesOnExecutionLogService;

public class UMovTroublesOnExecutionLogSync extends EntityHistoricalDataGenerator {

	private UMovTroublesOnExecutionLogService logService;

	public UMovTroublesOnExecutionLogSync(StringBuilder historicalData, UMovTroublesOnExecutionLogService logService) {
		super("UMOVTROUBLESONEXECUTIONLOG", historicalData);
		this.logService = logService;
	}

	@Override
	public void generateRecordsData() {
		HistoricalRecord historicalRecord = new HistoricalRecord();
		// The log text is escaped for protocol characters and URL-encoded before it becomes the
		// record's only field.
		historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(logService.getLogFileContent());
		addRecord(historicalRecord);
	}
}
