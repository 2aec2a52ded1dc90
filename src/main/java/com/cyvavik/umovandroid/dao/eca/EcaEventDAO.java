/*
 * Maps EcaEvent objects to and from rows of the PLATFORMEVENT table for the shared DAO base. The
 * model's id lives in the eventId column, while the table's id column holds the model's
 * eventPlatformId, and every read, write and filter here follows that crossed mapping.
 */
package com.cyvavik.umovandroid.dao.eca;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.dao.DAO;
import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.eca.event.EcaPlatformEvent;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.eca.EcaEvent;

public class EcaEventDAO extends DAO<EcaEvent> {
    public EcaEventDAO(Context context) {
        super("PLATFORMEVENT", context);
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(EcaEvent event) {
        // Rows are matched on the eventId column, which holds the model's id.
        return new Criteria("eventId", event.getId());
    }

    @Override
    protected EcaEvent readFromCursor(Cursor cursor) {
        EcaEvent event = new EcaEvent();

        event.setId(cursor.getLong(cursor.getColumnIndex("eventId")));
        event.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        // The id column fills eventPlatformId, not the model id.
        event.setEventPlatformId(cursor.getLong(cursor.getColumnIndex("id")));
        event.setExecutionType(cursor.getInt(cursor.getColumnIndex("executionType")));
        // Only a stored 1 turns the message on.
        event.setShowMessage(cursor.getInt(cursor.getColumnIndex("showMessage")) == 1);
        event.setNumericComplement1(cursor.getInt(cursor.getColumnIndex("numericComplement1")));

        return event;
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(EcaEvent event, ContentValues content) {
        content.put("eventId", event.getId());
        content.put("description", event.getDescription());
        content.put("id", event.getEventPlatformId());
        content.put("executionType", event.getExecutionType());
        content.put("showMessage", event.isShowMessage());
        content.put("numericComplement1", event.getNumericComplement1());
    }

    public DataResult<EcaEvent> retrieveByEcaPlatformEvent(EcaPlatformEvent platformEvent) {
        // Filters the id column, so this finds events whose eventPlatformId equals the platform
        // event's id.
        return retrieve(new Criteria("id", platformEvent.getId()));
    }
}
