/*
 * Applies synced location records keyed by their central id. onExtractBegin loads the central ids
 * already stored. extractRecord reads a long fixed sequence of columns into a Location, turning
 * '#' in the observation into line breaks and skipping two columns, then creates or updates the
 * location and calls deleteByLocal on the custom field value service for it. No delete flag is
 * read, so no location is collected for deletion here.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.CustomFieldValueService;
import com.cyvavik.umovandroid.service.LocationService;

import java.util.HashSet;

public class LocationExtractor extends EntityExtractor {

	private CustomFieldValueService customFieldValueService;
	private LocationService locationService;
	/**
	 * Central ids of stored locations, null until onExtractBegin and grown as new locations are
	 * created.
	 */
	private HashSet<Long> ids;
	
	public LocationExtractor(Context context) {
		customFieldValueService = new CustomFieldValueService(context);
		locationService = new LocationService(context);
	}
	
	@Override
	public CrudService getService() {
		return locationService;
	}

	@Override
	public void onExtractBegin() {
		this.ids = locationService.retrieveAllIds();
	}

	@Override
	public void extractRecord(RecordData data) {
		Location location = new Location();
        // The central id, not a local id, is the key createOrUpdate checks against ids.
        location.setCentralId(data.getNextLong()); 
        location.setAlternativeId(data.getNextString());
        location.setDescription(data.getNextString());
        location.setCorporateName(data.getNextString());
        location.setStreetType(data.getNextString());
        location.setStreet(data.getNextString());
        location.setStreetNumber(data.getNextString());
        location.setStreetComplement(data.getNextString());
        location.setZipCode(data.getNextString());
        location.setDdiCellphone(data.getNextString());
        location.setDddCellphone(data.getNextString());
        location.setNumberCellphone(data.getNextString());
        location.setDdiPhone(data.getNextString());
        location.setDddPhone(data.getNextString());
        location.setNumberPhone(data.getNextString());
        location.setEmail(data.getNextString());
        location.setNeighborhood(data.getNextString());
        location.setCity(data.getNextString());
        location.setState(data.getNextString());
        location.setCountry(data.getNextString());
        // Values are read in sequence, so each skip must stay where it is: it discards one column,
        // and removing it would shift every later value into the wrong setter.
        location.setObservation(translateSharpToBreakLine(data.getNextString()));
        data.skip();
        location.setNumber1(data.getNextString());
        location.setNumber2(data.getNextString());
        location.setNumber3(data.getNextString());
        location.setNumber4(data.getNextString());
        location.setNumber5(data.getNextString());
        location.setCustomField1(data.getNextString());
        location.setCustomField2(data.getNextString());
        location.setCustomField3(data.getNextString());
        location.setCustomField4(data.getNextString());
        location.setCustomField5(data.getNextString());
        location.setDate1(data.getNextString());
        location.setDate2(data.getNextString());
        location.setDate3(data.getNextString());
        location.setDate4(data.getNextString());
        location.setDate5(data.getNextString());
        location.setValue1(data.getNextString());
        location.setValue2(data.getNextString());
        location.setValue3(data.getNextString());
        location.setValue4(data.getNextString());
        location.setValue5(data.getNextString());
        location.setLevel6Id(data.getNextString());
        location.setLevel6Description(data.getNextString());
        location.setLocationTypeId(data.getNextString());
        location.setLocationTypeDescription(data.getNextString());
        location.setClassificationId(data.getNextString());
        location.setClassificationDescription(data.getNextString());
        location.setDimension3Id(data.getNextString());
        location.setDimension3Description(data.getNextString());
        location.setLevelAId(data.getNextString());
        location.setLevelADescription(data.getNextString());
        location.setLevelXId(data.getNextString());
        location.setLevelXDescription(data.getNextString());
        location.setCustomField6(data.getNextString());
        location.setCustomField7(data.getNextString());
        location.setCustomField8(data.getNextString());
        location.setCustomField9(data.getNextString());
        location.setCustomField10(data.getNextString());
        // A second discarded column, between the last custom field and the geocoordinate.
        data.skip();
        location.setGeoCoordinate(data.getNextString());
        location.setDenyEdition(data.getNextBooleanAs1Or0());
        location.setUrlIconDownload(data.getNextString());
        createOrUpdate(location);
        // Runs after the location has been stored, for every record, whether it was created or
        // updated.
        customFieldValueService.deleteByLocal(location);
	}

	private void createOrUpdate(Location location) {
		// Example: central id 42, not stored at the start, is created and added to ids, so a
		// second record for 42 in the same sync is an update.
		if (ids.contains(location.getCentralId())) {
			locationService.update(location);
		} else {
			ids.add(location.getCentralId());
			locationService.create(location);
		}
	}

	/**
	 * Example: "Gate#Ring bell" becomes "Gate\nRing bell"; every '#' is replaced, and null is
	 * returned as null instead of throwing.
	 */
	private String translateSharpToBreakLine(String string) {
		if (string != null) {
			return string.replace("#", "\n");
		}
		return null;
	}
	
	/**
	 * Replaces the service built by the constructor; set it before onExtractBegin so the id load
	 * uses it.
	 */
	public void setLocationService(LocationService locationService) {
		this.locationService = locationService;
	}
	
	public void setCustomFieldValueService(CustomFieldValueService customFieldValueService) {
		this.customFieldValueService = customFieldValueService;
	}

}
