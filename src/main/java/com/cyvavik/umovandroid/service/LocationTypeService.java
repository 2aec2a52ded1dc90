/*
 * Stores location types through the CRUD service base and can list every stored type id.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.LocationTypeDAO;
import com.cyvavik.umovandroid.model.LocationType;

import java.util.HashSet;

public class LocationTypeService extends CrudService<LocationType> {

    public LocationTypeService(Context context) {
        super(new LocationTypeDAO(context));
    }

    /**
     * Reads the "id" column through the DAO, and the set holds each id once.
     */
    public HashSet<Long> retrieveAllIds() {
        return getDAO().retrieveAllIds("id");
    }
}
