/*
 * Maps ITEMMIX rows to ItemMix objects. Each row links an item to a mix and carries an ordination;
 * rows are matched by id and sorted by ordination. Besides the per-row hooks, the class offers a
 * membership check and a grouped count query. The count query's raw Cursor is returned to the
 * caller, which must close it.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.ItemMix;

public class ItemMixDAO extends DAO<ItemMix> {

    public ItemMixDAO(Context context) {
        super("ITEMMIX", context);
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(ItemMix def, ContentValues cv) {
        cv.put("mixId", def.getMixId());
        cv.put("itemId", def.getItemId());
        cv.put("ordination", def.getOrdination());
        cv.put("id", def.getId());
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(ItemMix def) {
        return new Criteria("id", Long.valueOf(def.getId()));
    }

    @Override
    protected String[] getOrderByCollumnNames() {
        return new String[]{"ordination"};
    }

    @Override
    protected ItemMix readFromCursor(Cursor c) {
        ItemMix im = new ItemMix();
        im.setMixId(c.getLong(c.getColumnIndex("mixId")));
        im.setItemId(c.getLong(c.getColumnIndex("itemId")));
        im.setOrdination(c.getInt(c.getColumnIndex("ordination")));
        im.setId(c.getLong(c.getColumnIndex("id")));
        return im;
    }

    /**
     * True when at least one row pairs this mix with this item; duplicate pairs also give true.
     */
    public boolean itemContainsInItemMix(long mixId, long itemId) {
        return getRecordsCount(
                new Criteria("mixId", Long.valueOf(mixId))
                        .and("itemId", Long.valueOf(itemId))
        ) > 0;
    }

    /**
     * Joins each mix entry to its ITEM row and counts the entries per group. For mixId 4 with
     * countFromMasterGroup false, the SQL ends "where itemMix.mixId = 4 group by item.groupId ".
     */
    private String getCountItemMixSQL(long mixId, boolean countFromMasterGroup){

        StringBuilder sb = new StringBuilder();

        // Both group columns are selected in either mode. In SQLite, a column that is not in the
        // GROUP BY takes its value from one row of the group.
        sb.append("select count(itemMix.itemId), ");
        sb.append(" item.groupId, ");
        sb.append(" item.masterGroupId ");
        sb.append("from ITEMMIX as itemMix ");
        sb.append("inner join ITEM item ");
        sb.append("on item.id = itemMix.itemId ");
        sb.append("where itemMix.mixId = ").append(mixId).append(" ");

        if(countFromMasterGroup){
            sb.append("group by item.masterGroupId ");
        } else {
            sb.append("group by item.groupId ");
        }

        return sb.toString();
    }

    /**
     * Counts per item group, returned as an open Cursor that the caller must close.
     */
    public Cursor countFromItemGroup(long mixId) {
        return getCursorFromSQL(getCountItemMixSQL(mixId, false));
    }

    /**
     * The same query grouped by master group, also returned as an open Cursor for the caller to
     * close.
     */
    public Cursor countFromMasterGroup(long mixId) {
        return getCursorFromSQL(getCountItemMixSQL(mixId, true));
    }
}
