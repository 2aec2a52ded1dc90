/*
 * Location CRUD, plus helpers that read the comma-separated latitude and longitude text in
 * geoCoordinate. Deletes are extended so the custom field values of removed locations are deleted
 * too, through a CustomFieldValueService obtained from the service provider. hasGeoCoordinates
 * also loads a task's location and attaches it when the task has none.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.dao.LocationDAO;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.Task;

import java.util.HashSet;

public class LocationService extends CrudService<Location> {

    private LocationDAO locationDao;

    public LocationService(final Context context) {
        super(new LocationDAO(context));
        locationDao = (LocationDAO) getDAO();
    }

    public DataResult<Location> retrieveByCentralId(long centralId) {
        return locationDao.retrieveByCentralId(centralId);
    }

    /**
     * Returns 0 when the coordinate is empty, has no comma, or its first part does not parse.
     * Example: "-30.03, -51.2" gives -30.03.
     */
    public double getLocationLatitude(Location location) {
        String[] splitResult = splitCoordinates(location);
        double lat = 0;

        if (splitResult != null) {
            try {
                lat = Double.parseDouble(splitResult[0].trim());
            } catch (NumberFormatException e) {
            }
        }

        return lat;
    }

    public double getLocationLongitude(Location location) {
        String[] splitResult = splitCoordinates(location);
        double lon = 0;

        if (splitResult != null) {
            try {
                // ArrayIndexOutOfBoundsException is also caught because String.split drops
                // trailing empty parts: "12.5," splits into one element, so the longitude falls
                // back to 0.
                lon = Double.parseDouble(splitResult[1].trim());
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            }
        }

        return lon;
    }

    public DataResult<Location> deleteByCentralId(final long centralId) {
        final DataResult<Location> locationDataResult = locationDao.deleteByCentralId(centralId);

        //apaga valores dos campos personalizados para este local
        Location location = new Location();
        // Only centralId is set on this placeholder, so it is the only location data the custom
        // field delete receives.
        location.setCentralId(centralId);
        deleteCustomFieldValues(location);
        return locationDataResult;
    }

    @Override
    public DataResult<Location> delete(final Location location) {
        // The location is deleted first, and the result returned is that of the location delete;
        // the outcome of the custom field delete is not reported.
        final DataResult<Location> locationDataResult = super.delete(location);
        deleteCustomFieldValues(location);
        return locationDataResult;
    }

    @Override
    public DataResult<Location> deleteAll() {
        DataResult<Location> locationDataResult = super.deleteAll();
        getServiceProvider().getService(CustomFieldValueService.class).deleteAllLocalValues();
        return locationDataResult;
    }

    private void deleteCustomFieldValues(Location location) {
        getServiceProvider().getService(CustomFieldValueService.class).deleteByLocal(location);
    }

    private String[] splitCoordinates(final Location location) {
        if (location == null) {
            throw new IllegalArgumentException("location cannot be null");
        }

        final String geoCoordinate = location.getGeoCoordinate();

        if (TextUtils.isEmpty(geoCoordinate) || !geoCoordinate.contains(",")) {
            // Null means there is no usable coordinate, and both getters then return 0.
            return null;
        }

        return geoCoordinate.split(",");
    }

    public HashSet<Long> retrieveAllIds() {
        return locationDao.retrieveAllIds("centralId");
    }

    public boolean hasGeoCoordinates(Task task) {
        boolean result = false;
        Location location = task.getLocation();

        if (location == null) {
            // The looked-up location, or null when none matches, is stored on the task. Later
            // calls skip the query only when a location was found.
            DataResult<Location> locationResult = retrieveByCentralId(task.getLocationId());
            location = locationResult.getQueryResult().isEmpty() ? null : locationResult.getQueryResult().get(0);
            task.setLocation(location);
        }

        try {
            // Returns true only for exactly two comma-separated parts, e.g. "1,2" but not "1,2,3".
            // A missing location makes getGeoCoordinate throw, which is caught and gives false.
            String[] geo = TextUtils.split(location.getGeoCoordinate(), ",");
            if (geo != null && geo.length == 2) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }
}
