/*
 * Tracks a running straight-line distance between geo positions, holding its state in one
 * TraveledDistance object that is mirrored to a private SharedPreferences file so it survives
 * restarts. onGetGeocoordinatesFromActivityTask hands the accumulated sum to a position as
 * distance since the last execution and resets the sum. It then switches tracking off for an
 * end-of-journey task, or on (reset to this position) when tracking is off or the last point is
 * from another date. onGetGeocoordinatesFromTracking adds each GPS move to the sum while tracking
 * is on. Cancelling an activity either restores the distance it carried or clears all state if it
 * was the first counted history, and each change is written back with a synchronous commit.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvavik.umovandroid.lib.expressions.operand.geocoordinate.GeoCoordinateCalculator;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.GeoPositionHistorical;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.TraveledDistance;

import java.util.Date;

public class TraveledDistanceService {

	/**
	 * Shared instance built lazily by getInstance; clearTraveledDistance sets it back to null so
	 * the next call rebuilds the service from the stored values. The public constructor also
	 * allows separate instances that share the preference file but not the in-memory state.
	 */
	private static TraveledDistanceService instance;
	private Context context;
	private DateFormatter dateFormatter;
	private SharedPreferences preferences;
	private SystemParameters systemParameters;

	private ActivityTaskService activityTaskService;
	private ActivityTypeService activityTypeService;
	private GeoCoordinateCalculator geoCoordinateCalculator;

	private TraveledDistance traveledDistance;

	public static TraveledDistanceService getInstance(Context context) {
		if (instance == null) {
			instance = new TraveledDistanceService(context);
		}
		return instance;
	}

	public TraveledDistanceService(Context context) {
		this.context = context;
		this.dateFormatter = new DateFormatter();
		this.preferences = this.context.getSharedPreferences("com.cyvavik.umovandroid.service.TraveledDistance", Context.MODE_PRIVATE);
		// Parameters are fetched once here and then read by getLinearDistance to choose kilometres
		// or miles.
		this.systemParameters = new SystemParametersService(this.context).getSystemParameters();
		this.activityTaskService = new ActivityTaskService(this.context);
		this.activityTypeService = new ActivityTypeService(this.context);
		this.geoCoordinateCalculator = new GeoCoordinateCalculator();
		this.traveledDistance = new TraveledDistance();

		// Must run after preferences is assigned, since every getter reads from it.
		loadTraveledDistance();
	}

	private void loadTraveledDistance() {
		traveledDistance.setActive(getActive());
		traveledDistance.setLastLatitude(getLastLatitude());
		traveledDistance.setLastLongitude(getLastLongitude());
		traveledDistance.setDateLastGeocoordinate(getDateAndHourLastGeocoordinate());
		traveledDistance.setSumOfDistances(getSumOfDistances());
		traveledDistance.setFirstActivityHistoricalIdOfDay(getFirstActivityHistoricalIdOfDay());
	}

	/**
	 * Zera os parametros contidos na classe traveledDistance e descarta a
	 * instância atual
	 */
	public void clearTraveledDistance() {
		traveledDistance.setActive(false);
		traveledDistance.setLastLatitude(0D);
		traveledDistance.setLastLongitude(0d);
		traveledDistance.setDateLastGeocoordinate("");
		traveledDistance.setSumOfDistances(0d);
		traveledDistance.setFirstActivityHistoricalIdOfDay(0);
		// The zeroed values are committed before the instance is dropped, so a rebuilt service
		// loads the cleared state.
		updateTraveledDistance();
		instance = null;
	}

	private boolean getActive() {
		return preferences.getBoolean("active", false);
	}

	private double getLastLatitude() {
		// Doubles are stored as strings because SharedPreferences has no double type; the "0"
		// default parses to 0.0, and a non-numeric stored value would throw NumberFormatException.
		return Double.parseDouble(preferences.getString("lastLatitude", "0"));
	}

	private double getLastLongitude() {
		return Double.parseDouble(preferences.getString("lastLongitude", "0"));
	}

	private String getDateAndHourLastGeocoordinate() {
		return preferences.getString("dateLastGeocoordinate", "");
	}

	private double getSumOfDistances() {
		return Double.parseDouble(preferences.getString("sumOfDistances", "0"));
	}

	private long getFirstActivityHistoricalIdOfDay() {
		return preferences.getLong("firstActivityHistoricalIdOfDay", 0);
	}

	private void updateTraveledDistance() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("active", traveledDistance.isActive());
		editor.putString("lastLatitude", String.valueOf(traveledDistance.getLastLatitude()));
		editor.putString("lastLongitude", String.valueOf(traveledDistance.getLastLongitude()));
		editor.putString("dateLastGeocoordinate", traveledDistance.getDateLastGeocoordinate());
		editor.putString("sumOfDistances", String.valueOf(traveledDistance.getSumOfDistances()));
		editor.putLong("firstActivityHistoricalIdOfDay", traveledDistance.getFirstActivityHistoricalIdOfDay());
		// commit writes synchronously, so the file holds the new state before the method returns.
		editor.commit();
	}

	private boolean mustCalculateTraveledDistance(ActivityType activityType, ActivityTask activityTask) {
		// No type means no calculation, and tasks that can suspend execution are excluded even
		// when their type enables it.
		if (activityType == null) {
			return false;
		}
		return activityType.isCalculateTraveledDistance() && !activityTask.canSuspendExecution();
	}

	private boolean mustStartTraveledDistanceCalculation(ActivityType activityType, ActivityTask activityTask) {
		return !traveledDistance.isActive() && mustCalculateTraveledDistance(activityType, activityTask);
	}

	private boolean isAnotherDateLastGeocoordinate(ActivityType activityType, ActivityTask activityTask) {
		// Also true after a clear, since the stored date is then "" and never equals a formatted
		// now.
		return mustCalculateTraveledDistance(activityType, activityTask) && !isSameDateLastGeocoordinate();
	}

	private boolean isSameDateLastGeocoordinate() {
		// Equality lasts only while the internal-format string for now matches the one stored at
		// the last update.
		return traveledDistance.getDateLastGeocoordinate().equalsIgnoreCase(
				dateFormatter.convertDateToStringInternalFormat(new Date()));
	}

	private double getLinearDistance(double newLat, double newLng) {
		boolean convertKilometersToMiles = systemParameters.isConvertKilometersToMiles();

		// A null result is turned into 0 below, so a failed calculation adds nothing to the sum.
		Double distanceBetweenPoints = geoCoordinateCalculator.calculateDistance(traveledDistance.getLastLatitude(),
				traveledDistance.getLastLongitude(), newLat, newLng, convertKilometersToMiles);

		if (distanceBetweenPoints == null) {
			return 0d;
		}
		return distanceBetweenPoints;
	}

	private boolean isEndJourneyStructuralFunction(ActivityType activityType, ActivityTask ativityTask) {
		boolean mustCalculateTraveledDistance = mustCalculateTraveledDistance(activityType, ativityTask);
		return traveledDistance.isActive() && ativityTask.isEndJourneyStructuralFunction() && mustCalculateTraveledDistance;
	}

	private boolean mustUpdateGeocoordinatesFromActivityTask(ActivityType activityType, ActivityTask activityTask) {
		boolean mustCalculateTraveledDistance = mustCalculateTraveledDistance(activityType, activityTask);
		boolean isSameDateLastGeocoordinate = isSameDateLastGeocoordinate();
		return traveledDistance.isActive() && isSameDateLastGeocoordinate && mustCalculateTraveledDistance;
	}

	private boolean mustUpdateGeocoordinatesFromGpsTracking(boolean isMoving) {
		return traveledDistance.isActive() && isSameDateLastGeocoordinate() && isMoving;
	}

	private void updateTraveledDistanceAfterGetGeocoordinates(GeoPositionHistorical geoPositionHistorical, int idType) {
		// The distance is measured from the stored point before that point is overwritten below;
		// swapping the order would always measure zero.
		double distanceBetweenPoints = getLinearDistance(geoPositionHistorical.getLatitude(), geoPositionHistorical.getLongitude());
		geoPositionHistorical.setDistanceLastGeocoordinate(distanceBetweenPoints);

		traveledDistance.setLastLatitude(geoPositionHistorical.getLatitude());
		traveledDistance.setLastLongitude(geoPositionHistorical.getLongitude());
		traveledDistance.setDateLastGeocoordinate(dateFormatter.convertDateToStringInternalFormat(new Date()));

		switch (idType) {

		// Posição vinda da atividade: repassa a distância acumulada e zera a soma
		case 0:
			// For example, a sum of 3.2 when an activity arrives gives that position a
			// last-execution distance of 3.2 and leaves the sum at 0.
			geoPositionHistorical.setDistanceLastExecution(traveledDistance.getSumOfDistances());
			traveledDistance.setSumOfDistances(0D);
			break;

		// Posição vinda do rastreamento GPS: acumula a distância
		case 1:
			double dayTraveledDistance = traveledDistance.getSumOfDistances();
			// For example, a sum of 1.5 plus a 0.4 move gives 1.9.
			traveledDistance.setSumOfDistances(dayTraveledDistance + distanceBetweenPoints);
			break;
		}
		updateTraveledDistance();
	}

	private void updateTraveledDistanceAfterCancelGeocoordinates(GeoPositionHistorical geoPositionHistorical) {
		double dayTraveledDistance = traveledDistance.getSumOfDistances();
		// Puts back the distance the cancelled activity took at case 0, so the next activity
		// carries it; a sum of 0.7 plus 3.2 restored gives 3.9.
		traveledDistance.setSumOfDistances(dayTraveledDistance + geoPositionHistorical.getDistanceLastExecution());
		updateTraveledDistance();
	}

	private void inactivateTraveledDistance() {
		traveledDistance.setActive(false);
		updateTraveledDistance();
	}

	/**
	 * Liga os cálculos da distância percorrida do dia
	 */
	private void activateTraveledDistance(ActivityType activityType, ActivityTask activityTask, ActivityHistorical activityHistorical,
			GeoPositionHistorical geoPositionHistorical) {
		boolean anotherDateLastGeocoordinate = isAnotherDateLastGeocoordinate(activityType, activityTask);
		// Tracking restarts from this position with a zero sum, either because it was off or
		// because the last point carries another date.
		if (mustStartTraveledDistanceCalculation(activityType, activityTask) || anotherDateLastGeocoordinate) {
			traveledDistance.setActive(true);
			traveledDistance.setLastLatitude(geoPositionHistorical.getLatitude());
			traveledDistance.setLastLongitude(geoPositionHistorical.getLongitude());
			traveledDistance.setDateLastGeocoordinate(dateFormatter.convertDateToStringInternalFormat(new Date()));
			traveledDistance.setSumOfDistances(0D);

			// O historico da primeira atividade válida para trabalhar a distância
			// percorrida do dia
			if (anotherDateLastGeocoordinate) {
				// On a date change the first history id is always replaced; otherwise an existing
				// non-zero id is kept.
				traveledDistance.setFirstActivityHistoricalIdOfDay(activityHistorical.getId());
			} else {
				// Só coloca o primeiro historico caso o historico anterior esteja zerado
				traveledDistance.setFirstActivityHistoricalIdOfDay(traveledDistance.getFirstActivityHistoricalIdOfDay() == 0 ? activityHistorical
						.getId() : traveledDistance.getFirstActivityHistoricalIdOfDay());
			}

			updateTraveledDistance();
		}
	}

	public void onGetGeocoordinatesFromActivityTask(ActivityType activityType, ActivityTask activityTask,
			ActivityHistorical activityHistorical, GeoPositionHistorical geoPositionHistorical) {
		// When this update runs, tracking is already active with a same-date point, so the
		// activation call below finds nothing to restart; activation only acts when no update
		// happened.
		if (mustUpdateGeocoordinatesFromActivityTask(activityType, activityTask)) {
			updateTraveledDistanceAfterGetGeocoordinates(geoPositionHistorical, 0);
		}
		// This check follows the update, so the journey-ending activity still receives the carried
		// sum before tracking stops.
		if (isEndJourneyStructuralFunction(activityType, activityTask)) {
			inactivateTraveledDistance();
		} else {
			activateTraveledDistance(activityType, activityTask, activityHistorical, geoPositionHistorical);
		}
	}

	public void onGetGeocoordinatesFromTracking(GeoPositionHistorical geoPositionHistorical, boolean isMoving) {
		// Fixes count only while tracking is active, the last point matches the current date and
		// the device is moving; a fix on a new date is skipped until an activity restarts
		// tracking.
		if (mustUpdateGeocoordinatesFromGpsTracking(isMoving)) {
			updateTraveledDistanceAfterGetGeocoordinates(geoPositionHistorical, 1);
		}
	}

	/**
	 * Deve ser chamado toda vez que uma atividade com distância percorrida for
	 * cancelada ou excluida, Atualiza as informações da distância percorrida
	 */
	public void onCancelAndDeleteGeocoordinatesFromActivityTask(ActivityHistorical activityHistorical,
			GeoPositionHistorical geoPositionHistorical) {
		// A history with no position changes nothing.
		if (geoPositionHistorical != null) {
			ActivityTask activityTask = activityTaskService.retrieveById(activityHistorical.getActivityId());
			ActivityType activityType = activityTypeService.retrieveById(activityTask.getActivityTypeId());
			if (mustCalculateTraveledDistance(activityType, activityTask)) {
				// o id do primeiro historico do dia representa que vai ter que
				// reiniciar a contagem da distancia linear percorrida do dia
				if (activityHistorical.getId() == traveledDistance.getFirstActivityHistoricalIdOfDay()) {
					clearTraveledDistance();
				} else {
					updateTraveledDistanceAfterCancelGeocoordinates(geoPositionHistorical);
				}
			}
		}
	}
}
