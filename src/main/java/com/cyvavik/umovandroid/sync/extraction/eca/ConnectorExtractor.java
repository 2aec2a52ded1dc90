/*
 * Decodes each incoming record into a connector and creates it at once. Most of the work is the
 * long fixed field sequence in extractFields. It mixes strings, 1 or 0 flags and numbers with
 * several single-character codes, each taken from the first character of a string.
 */
package com.cyvavik.umovandroid.sync.extraction.eca;

import android.content.Context;

import com.cyvavik.umovandroid.model.eca.ConnectorImpl;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.eca.ConnectorService;
import com.cyvavik.umovandroid.sync.extraction.EntityExtractor;
import com.cyvavik.umovandroid.sync.extraction.RecordData;

public class ConnectorExtractor extends EntityExtractor {

	private ConnectorService connectorService;

	public ConnectorExtractor(final Context context) {
		this.connectorService = new ConnectorService(context);
	}

	@Override
	public CrudService getService() {
		return this.connectorService;
	}

	@Override
	public void extractRecord(RecordData recordData) {
		final ConnectorImpl connector = new ConnectorImpl();
		extractFields(recordData, connector);

		connectorService.create(connector);
	}

	/**
	 * Each getNext call consumes the next field, so adding, removing or moving one line shifts
	 * every field after it.
	 */
	private void extractFields(RecordData recordData, ConnectorImpl connector) {
		connector.setId(recordData.getNextLong());
		connector.setDescription(recordData.getNextString());
		// Only the first character is kept, e.g. "abc" gives 'a'. An empty string makes charAt(0)
		// throw StringIndexOutOfBoundsException, and create is then never reached for that record.
		connector.setType(recordData.getNextString().charAt(0));
		connector.setInstallationUrl(recordData.getNextString());
		connector.setUri(recordData.getNextString());
		connector.setEntryParameterWho(recordData.getNextBooleanAs1Or0());
		connector.setEntryParameterWhere(recordData.getNextBooleanAs1Or0());
		connector.setEntryParameterWhen(recordData.getNextBooleanAs1Or0());
		connector.setEntryParameterWhat(recordData.getNextBooleanAs1Or0());
		connector.setEntryParameterFree(recordData.getNextString());
		// Unlike the other character codes, this one is upper-cased first, so "s" and "S" both
		// give 'S'.
		connector.setReturnType(recordData.getNextString().toUpperCase().charAt(0));
		connector.setSuccessfulReturnCode(recordData.getNextLong());
		// Case is kept here, so 's' and 'S' stay distinct; the same holds for the later character
		// codes.
		connector.setTreatmentSuccess(recordData.getNextString().charAt(0));
		connector.setSuccessfulMessage(recordData.getNextString());
		connector.setTreatmentError(recordData.getNextString().charAt(0));
		connector.setErrorMessage(recordData.getNextString());
		connector.setDefaultReturnError(recordData.getNextString());
		connector.setCallErrorHandling(recordData.getNextString().charAt(0));
		connector.setCallErrorMessage(recordData.getNextString());
		// Timeout and retry count are read as integers, one after the other.
		connector.setTimeout(recordData.getNextInt());
		connector.setRetryNumber(recordData.getNextInt());
		connector.setTimeoutHandlingError(recordData.getNextString().charAt(0));
		connector.setTimeoutErrorMessage(recordData.getNextString());
		connector.setAPKAccessMode(recordData.getNextInt());
		connector.setEntryParameterMobileAppearance(recordData.getNextBooleanAs1Or0()); 
		connector.setHashTokenParsingEnable(recordData.getNextBooleanAs1Or0());
		connector.setUseAuthorizationCode(recordData.getNextBooleanAs1Or0());
		connector.setAuthenticationData(recordData.getNextString());
		// The data received encoding is the record's last field.
		connector.setDataReceivedEncoding(recordData.getNextString());
	}
	
}
