package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LocationService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.util.ValidateUtils;

/**
 * Action to show the geographic coordinates or the address of the task's
 * location on a maps application
 */
public class ActionShowGeocoordinatesOrAddressOnMap extends LinkedAction {

    private Task task;

    /**
     * Creates a new action to show the geographic coordinates of the given task
     * on a maps application
     */
    public ActionShowGeocoordinatesOrAddressOnMap(Activity activity, Task task) {
        super(activity, true);
        addConstraint(new TaskAndActivityAvailabilityConstraint(task, null));
        this.task = task;
    }

    @Override
    public void saveStateForRestore() {

    }

    @Override
    public void undoAction() {

    }

    @Override
    public void doAction() {
        Location location = task.getLocation();
        // The location is loaded lazily and stored on the task, so later runs skip the lookup.
        if (location == null) {
            location = retrieveTaskLocal();
            task.setLocation(location);
        }

        String[] coords = getLatitudeAndLongitude(location);

        boolean hasAddressForSearchLocationOnMap = ValidateUtils.instance.checkLocationIfHasStreetAndCity(location);

        // The no-location message appears only when there are neither two coordinate parts nor a
        // street and city.
        if (!isValidGeoCoordinates(coords) && !hasAddressForSearchLocationOnMap) {
            getResult().setMessage(
                    LanguageService.getValue(getActivity(), "geoCoordinate.locationWithoutGeocoordinate"));
        } else {
            try {
                Uri uri;
                // With the toggle on, coordinates win even when an address exists. If coords is
                // null or lacks two parts, the address is used instead.
                if (new FeatureToggleService(getActivity()).getFeatureToggle().isUseCoordinatesBeforeAddressOnShowMap()
                        && isValidGeoCoordinates(coords)) {
                    uri = mountURI(coords);
                } else {
                    if (hasAddressForSearchLocationOnMap) {
                        uri = mountURIFromAddress(location);
                    } else {
                        uri = mountURI(coords);
                    }
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                getResult().setIntent(intent);
            } catch (Exception e) {
                String msg = getActivity().getString(R.string.locationWithoutAddressOrGeocoordinatesOnShowMap);
                getResult().setMessage(msg);
            }
        }
    }

    /**
     * Builds the address joined by "%20", skipping empty optional parts; street and city are
     * always appended. Example: "Rua", "A", "10", city "X" gives "Rua%20A%2010%20X%20".
     */
    private String getAddressWithFormatingForUri(Location location){
        StringBuilder url = new StringBuilder();
        if (!TextUtils.isEmpty(location.getStreetType())) {
            url.append(location.getStreetType());
            url.append("%20");
        }
        url.append(location.getStreet());
        url.append("%20");
        if (!TextUtils.isEmpty(location.getStreetNumber())) {
            url.append(location.getStreetNumber());
            url.append("%20");
        }
        if (!TextUtils.isEmpty(location.getNeighborhood())) {
            url.append(location.getNeighborhood());
            url.append("%20");
        }
        url.append(location.getCity());
        url.append("%20");
        if (!TextUtils.isEmpty(location.getState())) {
            url.append(location.getState());
            url.append("%20");
        }
        return url.toString();
    }

    protected Uri mountURIFromAddress(Location location) {
        return Uri.parse("geo:?q=" + getAddressWithFormatingForUri(location));
    }

    /**
     * Mount the URI of location
     */
    protected Uri mountURI(String[] latLng) {

        // Example: coords "-30.1" and " -51.2" give "geo:- 30.1,- 51.2?q=- 30.1,-
        // 51.2&ll=-30.1,-51.2".
        return Uri.parse("geo:" + getGeoCoordinatesParameter(latLng)
                + "?q=" + getGeoCoordinatesParameter(latLng) + "&ll=" 
                + getGeoCoordinatesParameterOfWaze(latLng));

    }

	/**
	 * Validate if the geoCoordinates (not the string geoCoordinate itself).
     * The length of geoCoordinates array should be 2, representing the
     * latitude (array[0]) and longitude (array[1])
	 */
	protected boolean isValidGeoCoordinates(String[] geoCoordinates) {
		// Only the part count is checked, not whether the parts are numeric.
		return geoCoordinates != null && geoCoordinates.length == 2;
	}

    private Location retrieveTaskLocal() {
        ServiceProvider serviceProvider = new ServiceProvider(getActivity());
        LocationService locationService = serviceProvider.getService(LocationService.class);

        // Expects at least one location for the id. An empty result makes get(0) throw, and
        // doAction does not catch that.
        return locationService.retrieveByCentralId(task.getLocationId()).getQueryResult().get(0);
    }

    /**
     * Get the latitude and longitude from the task's location
     */
    protected String[] getLatitudeAndLongitude(Location location) {
        String[] latLng = null;

        try {
            // Try to get latitude and longitude
            latLng = TextUtils.split(location.getGeoCoordinate(), ",");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return latLng;
    }

    /**
     * Build the coordinates parameter of the URI, with a space after each
     * minus sign
     */
    protected String getGeoCoordinatesParameter(String[] latLng) {
        StringBuilder builder = new StringBuilder();

        // Example: "-30.1" becomes "- 30.1".
        String latitude = latLng[0].trim().replace("-", "- ");
        builder.append(latitude);

        builder.append(",");

        String longitude = latLng[1].trim().replace("-", "- ");
        builder.append(longitude);

        return builder.toString();
    }

    /**
     * Same format as getGeoCoordinatesParameter, but with the minus signs left untouched, for the
     * "ll" parameter.
     */
    protected String getGeoCoordinatesParameterOfWaze(String[] latLng) {
        StringBuilder builder = new StringBuilder();

        String latitude = latLng[0].trim();
        builder.append(latitude);

        builder.append(",");

        String longitude = latLng[1].trim();
        builder.append(longitude);

        return builder.toString();
    }
}
