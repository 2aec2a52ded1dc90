/*
 * Holds query results in a static list shared by every instance of this service.
 */
package com.cyvavik.umovandroid.service;

import com.cyvavik.umovandroid.model.LocationQueryResult;

import java.util.ArrayList;
import java.util.List;

public class LocationQueryResultService {
    private static List<LocationQueryResult> locationQueryResults;

    public void setLocationQueryResults(List<LocationQueryResult> locationQueryResults) {
        LocationQueryResultService.locationQueryResults = locationQueryResults;
    }

    public List<LocationQueryResult> retrieveLocationQueryResults() {
        // Reads never return null: before any set, or after null has been set, an empty list is
        // created, stored and returned.
        if (locationQueryResults == null) {
            locationQueryResults = new ArrayList<>();
        }
        return locationQueryResults;
    }
}
