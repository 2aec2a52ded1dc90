/*
 * Maps ActionImpl objects to and from rows of the ACTION table for the shared DAO base, which
 * calls the overrides here when it reads, creates or updates rows. Rows are matched on "id",
 * sorted by executionOrder, and can be fetched by the platformEventId of an EcaEvent. The table
 * stores a synchronous column, the inverse of the model's asynchronous flag, so both the read and
 * the write invert it.
 */
package com.cyvavik.umovandroid.dao.eca;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.dao.DAO;
import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.eca.ActionImpl;
import com.cyvavik.umovandroid.model.eca.EcaEvent;

public class ActionDAO extends DAO<ActionImpl> {
    public ActionDAO(Context context) {
        super("ACTION", context);
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(ActionImpl action) {
        return new Criteria("id", action.getId());
    }

    @Override
    protected ActionImpl readFromCursor(Cursor cursor) {
        ActionImpl action = new ActionImpl();

        action.setId(cursor.getLong(cursor.getColumnIndex("id")));
        action.setEventId(cursor.getLong(cursor.getColumnIndex("platformEventId")));
        action.setConnectorId(cursor.getLong(cursor.getColumnIndex("connectorId")));
        // A stored 0 reads as asynchronous; any other value reads as synchronous.
        action.setAsynchronous(cursor.getInt(cursor.getColumnIndex("synchronous")) == 0);
        action.setActionParameter(cursor.getString(cursor.getColumnIndex("freeInput")));
        action.setExecutionOrder(cursor.getInt(cursor.getColumnIndex("executionOrder")));

        return action;
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(ActionImpl action, ContentValues content) {
        content.put("id", action.getId());
        content.put("platformEventId", action.getEventId());
        content.put("connectorId", action.getConnectorId());
        // Stores the negation of asynchronous, so an asynchronous action writes false, which
        // SQLite keeps as 0 and the read above turns back into asynchronous.
        content.put("synchronous", action.getAsynchronous() == false ? true : false);
        content.put("freeInput", action.getActionParameter());
        content.put("executionOrder", action.getExecutionOrder());
    }

    @Override
    protected String[] getOrderByCollumnNames() {
        // The one sort column makes the actions of an event come back in executionOrder.
        String[] orderByCollumnNames = new String[1];
        orderByCollumnNames[0] = "executionOrder";
        return orderByCollumnNames;
    }

    /**
     * Criteria quotes the number, so an event with id 7 gives the filter platformEventId = '7'.
     */
    public DataResult<ActionImpl> retrieveByEventId(EcaEvent ecaEvent) {
        return retrieve(new Criteria("platformEventId", ecaEvent.getId()));
    }
}
