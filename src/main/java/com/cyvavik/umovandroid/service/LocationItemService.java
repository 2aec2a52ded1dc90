/*
 * Thin service over LocationItemDAO. It answers whether a location has items, finds the id of a
 * location and item pair, and collects all ids.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.LocationItemDAO;
import com.cyvavik.umovandroid.model.LocationItem;

import java.util.HashSet;

public class LocationItemService extends CrudService<LocationItem> {
    private LocationItemDAO locationItemDao;

    public LocationItemService(final Context context) {
        super(new LocationItemDAO(context));
        locationItemDao = (LocationItemDAO) getDAO();
    }

    public boolean hasItemsOnLocation(long locationId) {
        return locationItemDao.hasItemsOnLocation(locationId);
    }

    public long getIdByLocationAndItem(long locationId, long itemId) {
        return locationItemDao.getIdByLocationAndItem(locationId, itemId);
    }

    public HashSet<Long> retrieveAllIds() {
        // Collects the "id" column, whereas LocationService collects "centralId" for locations.
        return locationItemDao.retrieveAllIds("id");
    }
}
