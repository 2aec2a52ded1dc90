/*
 * Applies retroalimentation rules to the location record of the current task.
 * onRetroalimentationFieldsStart loads the location by its central id. updateProperty writes each
 * rule field's answer into the matching property of that in-memory object.
 * onRetroalimentationFieldsEnd saves it and puts it on the task, but only when some property
 * changed. The calls must come in that order. getRecordIds names the single record and item whose
 * custom field values are written.
 */
package com.cyvavik.umovandroid.service.retroalimentation;

import android.content.Context;

import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.service.LocationService;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies rules to the location of the current task: its address, description and observation
 * properties, and its custom field values.
 */
public class LocationRetroalimentation extends EntityRetroalimentation {

    private LocationService locationService;

    /**
     * Null when the task's location id matched no stored location. updateProperty and
     * onRetroalimentationFieldsEnd then do nothing.
     */
    private Location currentLocation;

    public LocationRetroalimentation(Context context) {
        super(context);
        this.locationService = new LocationService(context);
    }

    @Override
    public void onRetroalimentationFieldsStart() {
        // updateProperty and onRetroalimentationFieldsEnd work on this copy of the task's location.
        List<Location> locations = this.locationService.retrieveByCentralId(getCurrentTask().getLocationId()).getQueryResult();
        // Only the first match is used, and an empty result leaves the field null.
        this.currentLocation = locations.isEmpty() ? null : locations.get(0);
    }

    @Override
    public void updateProperty(String propertyName, long fromSectionFieldId, ActivityHistorical activityHistorical, boolean mustDeleteToFieldValueWhenFromSectionFieldIsNull) {

        if (this.currentLocation == null) {
            return;
        }

        // Property answers are read for the default item, like the task's.
        RetroalimentationPropertyStatus retroalimentationPropertyStatus = getValueToUpdateProperty(activityHistorical, getDefaultItemId(), fromSectionFieldId, mustDeleteToFieldValueWhenFromSectionFieldIsNull);

        // When the status says no update is due, the location is left untouched and the updated
        // flag is not set.
        if (retroalimentationPropertyStatus.isMustDoPropertyRetroalimentation()) {

            String value = retroalimentationPropertyStatus.getValue();

            // A property name outside these cases changes nothing on the location. It still sets
            // the updated flag below, so the location is saved at the end anyway.
            switch (propertyName) {
                case "description":
                    this.currentLocation.setDescription(value);
                    break;
                case "observation":
                    this.currentLocation.setObservation(value);
                    break;
                case "street":
                    this.currentLocation.setStreet(value);
                    break;
                case "streetNumber":
                    this.currentLocation.setStreetNumber(value);
                    break;
                case "streetComplement":
                    this.currentLocation.setStreetComplement(value);
                    break;
                case "neighborhood":
                    this.currentLocation.setNeighborhood(value);
                    break;
                case "city":
                    this.currentLocation.setCity(value);
                    break;
                case "state":
                    this.currentLocation.setState(value);
                    break;
                case "country":
                    this.currentLocation.setCountry(value);
                    break;
                case "zipCode":
                    this.currentLocation.setZipCode(value);
                    break;
            }

            // Setting this flag is what makes onRetroalimentationFieldsEnd save the location.
            setSomePropertyWasUpdated(true);
        }
    }

    @Override
    public void onRetroalimentationFieldsEnd() {

        if (this.currentLocation != null && isSomePropertyWasUpdated()) {
            // The location is saved once after all fields.
            this.locationService.update(this.currentLocation);
            // The task is given the same updated object, so its in-memory location matches what
            // was just saved.
            getCurrentTask().setLocation(this.currentLocation);
        }
    }

    @Override
    public List<RecordIdAndItemId> getRecordIds(ActivityHistorical activityHistorical) {

        // The list always holds exactly one entry, the task's location record.
        List<RecordIdAndItemId> recordIds = new ArrayList<>();

        RecordIdAndItemId recordIdAndItemId = new RecordIdAndItemId();
        recordIdAndItemId.setRecordId(getCurrentTask().getLocationId());
        // At execution moment 2, answers are looked up under the current item, as for the task.
        if (getRetroalimentation().getExecutionMoment() == 2) {
            recordIdAndItemId.setItemId(getCurrentItem().getId());
            recordIdAndItemId.setGroupingDuplicateItemId(getCurrentItem().getGroupingDuplicateItemId());
        } else {
            // Any other moment uses the default item, with no grouping duplicate item id set.
            recordIdAndItemId.setItemId(getDefaultItemId());
        }
        recordIds.add(recordIdAndItemId);

        return recordIds;
    }
}
