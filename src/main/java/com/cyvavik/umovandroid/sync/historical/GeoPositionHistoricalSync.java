/*
 * Builds the coordinates entity of a JSON sync payload from the unique geo-position historicals
 * the service returns, one JSON record per position. It also accumulates their ids into a
 * comma-separated string for the caller. Unlike the other generators, it receives the Context on
 * each call rather than at construction.
 */
package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.model.GeoPositionHistorical;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;

import java.util.List;

public class GeoPositionHistoricalSync extends JsonEntityHistoricalDataGenerator {

    /**
     * Comma-separated ids of every historical written; e.g. ids 5 then 9 give "5, 9".
     */
    private StringBuilder ids = new StringBuilder();

    public GeoPositionHistoricalSync() {
        super("coordinates");
    }

    @Override
    public void generateRecordsData(Context ctx) {
        // A new service is created on each call from the given context; only the ids string is
        // kept between calls.
        List<GeoPositionHistorical> historicals = new GeoPositionHistoricalService(ctx).retrieveUniqueHistoricalsToSend();

        for(GeoPositionHistorical geoPositionHistorical: historicals) {

            addId(geoPositionHistorical.getId());

            JsonHistoricalRecord record = new JsonHistoricalRecord();
            record.addField("date", geoPositionHistorical.getDate());
            record.addField("hour", geoPositionHistorical.getHour());
            record.addField("latitude", geoPositionHistorical.getLatitude());
            record.addField("longitude", geoPositionHistorical.getLongitude());
            record.addField("locationLatitude", geoPositionHistorical.getLocationLatitude());
            record.addField("locationLongitude", geoPositionHistorical.getLocationLongitude());
            record.addField("action", geoPositionHistorical.getAction());
            record.addField("actionComplement", geoPositionHistorical.getActivityTaskId());

            // A task id of 0 is sent as an empty string instead of a number; e.g. taskId 0 gives
            // "", while taskId 42 gives 42.
            long taskId = geoPositionHistorical.getTaskId();
            Object actionReference = taskId == 0 ? "" : Long.valueOf(taskId);

            record.addField("actionReference", actionReference);
            record.addField("identifier", geoPositionHistorical.getIdentifier());
            record.addField("observation", geoPositionHistorical.getObservation());
            record.addField("provider", geoPositionHistorical.getProvider());
            record.addField("hasGPS", geoPositionHistorical.getHasGPS());
            record.addField("gpsEnabled", geoPositionHistorical.getGpsEnabled());
            record.addField("networkEnabled", geoPositionHistorical.getNetworkEnabled());
            record.addField("phoneBatteryLevel", geoPositionHistorical.getPhoneBatteryLevel());
            record.addField("numberOfRetries", geoPositionHistorical.getNumberOfRetries());
            record.addField("precision", geoPositionHistorical.getPrecision());
            record.addField("distanceLastGeocoordinate", geoPositionHistorical.getDistanceLastGeocoordinate());
            record.addField("distanceLastExecution", geoPositionHistorical.getDistanceLastExecution());

            addRecord(record);
        }
    }

    private void addId(long id) {

        // The separator is added only when ids already holds something, so the first id has no
        // leading comma.
        ids.append(ids.length() > 0 ? ", " : "");
        ids.append(id);
    }

    /**
     * Returns an empty string when no historicals were written.
     */
    public String getIds() {
        return ids.toString();
    }
}
