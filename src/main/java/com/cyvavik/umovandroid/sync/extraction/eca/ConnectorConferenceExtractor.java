/*
 * Collects one connector id per incoming record. After the inherited end step, it passes the whole
 * list to deleteOthersConnectors. Nothing is written while records are read; the service call
 * happens once per extraction.
 */
package com.cyvavik.umovandroid.sync.extraction.eca;

import android.content.Context;

import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.eca.ConnectorService;
import com.cyvavik.umovandroid.sync.extraction.EntityExtractor;
import com.cyvavik.umovandroid.sync.extraction.RecordData;

import java.util.ArrayList;
import java.util.List;

public class ConnectorConferenceExtractor extends EntityExtractor {

	private ConnectorService connectorService;
	private List<Long> connectorIds;

	public ConnectorConferenceExtractor(Context context) {
		this.connectorService = new ConnectorService(context);
		this.connectorIds = new ArrayList<Long>();
	}

	@Override
	public CrudService getService() {
		return this.connectorService;
	}

	@Override
	public void extractRecord(RecordData recordData) {
		Long connectorId = recordData.getNextLong();
		
		this.connectorIds.add(connectorId);
	}
	
	@Override
	public void onExtractEnd() {
		// The inherited end step runs before the connector call.
		super.onExtractEnd();
		
		// Called even if no record arrived; the list is then empty.
		this.connectorService.deleteOthersConnectors(this.connectorIds);
	}
	
}
