/*
 * Wraps the historical-location DAO, keeping a typed reference so its own delete methods can be
 * reached. It clears historicals either for the newly registered location or for locations already
 * sent to the server.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.LocationDataHistoricalDAO;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.LocationDataHistorical;

import java.util.List;

/**
 * Location edits made on the device, kept until they are sent.
 */
public class LocationDataHistoricalService extends CrudService<LocationDataHistorical> {

    private final LocationDataHistoricalDAO locationDataHistoricalDAO;

    public LocationDataHistoricalService(Context context) {
        super(new LocationDataHistoricalDAO(context));
        // The base class holds the DAO under its generic type. Casting it back exposes the deletes
        // that only this DAO offers.
        this.locationDataHistoricalDAO = (LocationDataHistoricalDAO) getDAO();
    }

    /**
     * Removes the historicals of the location registered as new (NewLocationService), if any.
     */
    public void deleteNewLocationHistoricals() {
        NewLocationService newLocationService = new NewLocationService();
        long newLocationCentralId = newLocationService.getNewLocationCentralId();

        // A central id of zero is taken as no new location, so nothing is deleted.
        if (newLocationCentralId != 0) {
            locationDataHistoricalDAO.deleteByLocationCentralId(newLocationCentralId);
        }
    }

    public DataResult<LocationDataHistorical> deleteSentHistoricals(List<Long> locationsIdSentToServer) {
        return locationDataHistoricalDAO.deleteSentHistoricals(locationsIdSentToServer);
    }
}
