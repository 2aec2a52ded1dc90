/*
 * Persists Dashboard rows in the DASHBOARD table, with description, type and url written and read
 * column by column. Dashboards are compared by id, and an id of 0 is treated as not yet assigned.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.Dashboard;

public class DashboardDAO extends DAO<Dashboard> {

    public DashboardDAO(Context context) {
        super("DASHBOARD", context);
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(Dashboard dashboard, ContentValues values) {
        // A zero id is left out of the values so no id column is written; a nonzero id is written
        // as is.
        if(dashboard.getId() != 0 ){
            values.put("id", dashboard.getId());
        }

        values.put("description", dashboard.getDescription());
        values.put("type", dashboard.getType());
        values.put("url", dashboard.getUrl());
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(Dashboard dashboard) {
        return new Criteria("id", dashboard.getId());
    }

    @Override
    protected Dashboard readFromCursor(Cursor cursor) {
        Dashboard dashboard = new Dashboard();

        // All four columns are read without checking they exist, so the cursor must select each of
        // them.
        dashboard.setId(cursor.getLong(cursor.getColumnIndex("id")));
        dashboard.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        dashboard.setType(cursor.getInt(cursor.getColumnIndex("type")));
        dashboard.setUrl(cursor.getString(cursor.getColumnIndex("url")));

        return dashboard;
    }
}
