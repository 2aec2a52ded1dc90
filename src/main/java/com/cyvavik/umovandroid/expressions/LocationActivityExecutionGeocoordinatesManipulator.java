/*
 * Splits the current task's location geocoordinate string, expected as "latitude,longitude", into
 * a Double latitude and longitude. Parsing happens lazily on the first getter call, and the result
 * is cached for the life of the object.
 */
package com.cyvavik.umovandroid.expressions;

import android.content.Context;
import android.util.Log;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.Task;

public class LocationActivityExecutionGeocoordinatesManipulator  {
	
	private TaskExecutionManager taskExecutionManager;
	/**
	 * Set after the first parse attempt, even a failed one, so parsing is never retried.
	 */
	private boolean geoCoordinatesLoaded = false;
	
	/**
	 * Captured once at construction; stays null when there is no current task.
	 */
	private Location location;
	
	/**
	 * Each coordinate stays null when its part is empty or cannot be parsed.
	 */
	private Double latitude;
	private Double longitude;
	
	public LocationActivityExecutionGeocoordinatesManipulator(Context context, TaskExecutionManager taskExecutionManager) {		
		this.taskExecutionManager = taskExecutionManager;
		loadLocation();
	}
	
	private void loadLocation() {
		Task task = this.taskExecutionManager.getCurrentTask();
		if ( task != null )
			this.location = task.getLocation();
	}

	public void getLocationGeoCoordinates() {
		if ( !geoCoordinatesLoaded ) {
			captureGeoCoordinatesFromLocation();
			geoCoordinatesLoaded = true;
		}
	}
	
	private void captureGeoCoordinatesFromLocation() {
		
		// Any failure is logged and swallowed, for example a null location, a non-numeric part, or
		// "12," whose split yields one element, leaving latitude 12 and longitude null. Trimming
		// lets "-30.0, -51.2" give -30.0 and -51.2.
		try {
			if ( isValidGeoCoordinate(location) ) {
				// expected format: "latitude,longitude"
				String[] coords = location.getGeoCoordinate().split(",");
				
				if (isValidLatitude(coords))
					latitude = Double.valueOf(coords[0].trim());
						
				if (isValidLongitude(coords))
					longitude = Double.valueOf(coords[1].trim());
			}
				
		} catch (Exception e) {
			Log.i("uMov", "Erro ao obter geocoordenadas do local de atendimento: " + e.toString());
		}
		

	}

	private boolean isValidLongitude(String[] coords) {
		return isValid(coords[1]);
	}
	
	private boolean isValidLatitude(String[] coords) {
		return isValid(coords[0]);
	}

	private boolean isValid(String coord) {
		return coord != null && !coord.equals("");
	}

	private boolean isValidGeoCoordinate(Location location) {
		// Requires at least one comma. A null location throws here and is handled by the caller's
		// catch.
		return location.getGeoCoordinate() != null && !location.getGeoCoordinate().equals("") && location.getGeoCoordinate().contains(",");
	}

	public Double getLocationLatitude() {
		getLocationGeoCoordinates();
		return latitude;
	}

	public Double getLocationLongitude() {
		getLocationGeoCoordinates();
		return longitude;
	}
	
	

}
