/*
 * Stores dashboards through the CRUD service base and can list every stored dashboard id.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.DashboardDAO;
import com.cyvavik.umovandroid.model.Dashboard;

import java.util.HashSet;

public class DashboardService extends CrudService<Dashboard> {

    public DashboardService(Context context) {
        super(new DashboardDAO(context));
    }

    /**
     * Reads the "id" column through the DAO, and the set holds each id once.
     */
    public HashSet<Long> retrieveAllIds() {
        return getDAO().retrieveAllIds("id");
    }
}
