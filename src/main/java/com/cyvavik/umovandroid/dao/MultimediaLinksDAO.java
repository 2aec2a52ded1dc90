/*
 * Maps MultimediaLinks objects to and from the MULTIMEDIALINKS table, whose id is a string rather
 * than a number. The default match compares both id and originalImageSize, and results come back
 * ordered by dateTime.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.MultimediaLinks;

public class MultimediaLinksDAO extends DAO<MultimediaLinks> {

    public MultimediaLinksDAO(Context context){
        super("MULTIMEDIALINKS", context);
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(MultimediaLinks multimediaLinks , ContentValues values) {
        values.put("id", multimediaLinks.getId());
        values.put("url", multimediaLinks.getUrl());
        values.put("dateTime", multimediaLinks.getDateTime());
        values.put("originalImageSize", multimediaLinks.isOriginalImageSize());
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(MultimediaLinks multimediaLinks){
        // For an id A, the row flagged as original size and the row not so flagged are matched
        // separately, because the match adds originalImageSize to the id.
        return new Criteria("id",multimediaLinks.getId())
                .and("originalImageSize",multimediaLinks.isOriginalImageSize());
    }

    @Override
    protected String [] getOrderByCollumnNames(){
        // Results are ordered by dateTime.
        String [] orderByCollumnNames = { "dateTime" };
        return orderByCollumnNames;
    }

    @Override
    protected MultimediaLinks readFromCursor(Cursor c) {
        MultimediaLinks multimediaLinks = new MultimediaLinks();
        // The id is read as a string, matching the string key written by
        // setContentValuesToCreateOrUpdate.
        multimediaLinks.setId(c.getString(c.getColumnIndex("id")));
        multimediaLinks.setUrl(c.getString(c.getColumnIndex("url")));
        multimediaLinks.setDateTime(c.getString(c.getColumnIndex("dateTime")));
        multimediaLinks.setOriginalImageSize( c.getInt(c.getColumnIndex("originalImageSize")) == 1 );
        return multimediaLinks;
    }
}
