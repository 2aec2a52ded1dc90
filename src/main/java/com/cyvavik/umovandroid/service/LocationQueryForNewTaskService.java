/*
 * Holds one LocationQueryForNewTask in a static field, so every instance of this service reads and
 * writes the same value; it is null until set.
 */
package com.cyvavik.umovandroid.service;

import com.cyvavik.umovandroid.model.LocationQueryForNewTask;

public class LocationQueryForNewTaskService {
    private static LocationQueryForNewTask locationQueryForNewTask;

    public void setLocationQueryForNewTask(LocationQueryForNewTask locationQueryForNewTask) {
        LocationQueryForNewTaskService.locationQueryForNewTask = locationQueryForNewTask;
    }

    public LocationQueryForNewTask retrieveLocationQueryForNewTask() {
        return locationQueryForNewTask;
    }
}
