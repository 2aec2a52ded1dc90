/*
 * Sends the stored geo-position history to the server and deletes the records the server accepts.
 * sync builds a form body from the history, recording which record ids it covers, then POSTs it to
 * the geo-position URL with the agent login added. A reply of the form "status|message" decides
 * the outcome: status "S" deletes the recorded ids, and the message always becomes errorMessage.
 * The ids and errorMessage fields carry state between these steps, so one run must finish before
 * the next one starts.
 */
package com.cyvavik.umovandroid.sync;

import android.content.Context;
import android.util.Log;

import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.sync.historical.GeoPositionHistoricalSync;

public class GeoPositionSyncController {

    private Context context;
    private String errorMessage = "";
    /**
     * Read once at construction, so the login in the URL belongs to whoever was the current agent
     * when this controller was created.
     */
    private Agent agent;
	private String ids;

	public GeoPositionSyncController(Context context) {
        this.context = context;
        this.agent = new AgentService(context).getCurrentAgent();
    }

	public void sync(){
		// Locks on the Class object, not on this, so every instance in the process is serialized:
		// two controllers can't send the same records at once or delete each other's ids.
		synchronized (this.getClass()) {
			errorMessage = "";
			String data = generateData();
			String url = new SystemParametersService(context).getSystemParameters().getUrlGeoPosition();
			// Nothing is sent when either the configured URL or the generated body is empty, and
			// errorMessage then stays "".
			if ((url.length() > 0) && (data.length() > 0)) {
				url = this.createConnectionUrl(url);
				makeConnection(url, data);
			}
		}

	}
	
	private String generateData(){
		StringBuilder sb = new StringBuilder();
		GeoPositionHistoricalSync geoPositionHistoricalSync = new GeoPositionHistoricalSync();
		String geoPositions = geoPositionHistoricalSync.generateEntityData(context);
		// The ids are saved even when no data is produced, and later clearCurrentData deletes
		// exactly these ids, so they must describe the same records as the body that is sent.
		setIds( geoPositionHistoricalSync.getIds());
		if (geoPositions.length() > 0) {
			sb.append("data={");
			sb.append(geoPositions);
			sb.append('}');
		}

		return sb.toString();
	}


    private String createConnectionUrl(String url) {
        StringBuilder sb = new StringBuilder();

        sb.append(url);

        // Insert '/'?
        if (!url.endsWith("/")) {
            sb.append('/');
        }

        sb.append("age_codigo/").append(agent.getLogin());
        sb.append("/android/").append("07.02");

        return sb.toString();
    }

	private void makeConnection(String url, String data) {
		HttpConnector conn = new HttpConnector(context);
		conn.addRequestProperty("Content-Type","application/x-www-form-urlencoded");

		HttpConnectorResult result = conn.connectWithoutEncodingDataToISO(url, data);

		if (result.isSuccess()) {
			readServerResponse(result.getReceivedDataAsString());
		} else {
			String message = LanguageService.getValue(context, "geoPosition.error.makeConnection");
			setErrorMessage(message);
		}
	}

	private void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	private void readServerResponse(String response) {

        Log.i("uMov", "GeoPosition server response: "
                + response);

		// A reply with no '|' is only logged, so nothing is deleted and errorMessage stays "". For
		// "S|ok" the status is "S" and the message is "ok"; only the first '|' splits, so "N|a|b"
		// gives the message "a|b".
		if (response.indexOf('|') != -1) {
			String status = response.substring(0, response.indexOf('|'));
			String message = response.substring(response.indexOf('|') + 1);

			manageServerResponse(status.equals("S"), message);
		}
	}

	/**
	 * The server message is stored whether or not the status was "S", so after a success
	 * errorMessage may still hold text.
	 */
	private void manageServerResponse(boolean success, String message) {
		if (success) {
			clearCurrentData();
		}
		this.errorMessage = message;
	}
	
	private void clearCurrentData(){
		GeoPositionHistoricalService service = new GeoPositionHistoricalService(context);
		service.deleteByIds(ids);
	}
	
	private void setIds(String ids) {
		this.ids = ids;
	}

}
