/*
 * Stores tags attached to items in ITEMSTAGS, one row per item and tag pair, with no id column of
 * its own. The hooks write and read both columns and match rows on the pair. A simplified reader
 * fills in only the tag, for queries that return that column alone. The section query collects the
 * distinct tags of the items chosen by the section's item query.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.dao.customcriteria.CustomCriteriaItem;
import com.cyvavik.umovandroid.dao.customcriteria.CustomSelectCriteriaItemFactory;
import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.ItemTag;
import com.cyvavik.umovandroid.model.Section;

public class ItemsTagsDAO extends DAO<ItemTag> {

    public ItemsTagsDAO(Context context) {
        super("ITEMSTAGS", context);
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(ItemTag def, ContentValues cv) {
        cv.put("itemId", def.getItemId());
        cv.put("tag", def.getTag());
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(ItemTag def) {
        // The itemId and tag pair identifies a row, so the same tag can appear under many items.
        return new Criteria("itemId", Long.valueOf(def.getItemId())).and(new Criteria("tag", def.getTag()));
    }

    @Override
    protected String[] getOrderByCollumnNames() {
        return new String[]{"tag", "itemId"};
    }

    @Override
    protected ItemTag readFromCursor(Cursor c) {
        ItemTag it = new ItemTag();
        it.setItemId(c.getLong(c.getColumnIndex("itemId")));
        it.setTag(c.getString(c.getColumnIndex("tag")));
        return it;
    }

    @Override
    protected ItemTag readSimplifiedFromCursor(Cursor c) {
        // Reads only tag, because queries such as the section one return just that column. itemId
        // stays as the new ItemTag had it.
        ItemTag it = new ItemTag();
        it.setTag(c.getString(c.getColumnIndex("tag")));
        return it;
    }

    /**
     * Deletes all tags of one item in a single call.
     */
    public DataResult<ItemTag> deleteByItemId(long itemId) {
        return delete(new Criteria("itemId", Long.valueOf(itemId)));
    }

    public DataResult<ItemTag> retrieveItemsTagsFromSectionItems(Section section) {

        // Only the I.id column is requested from the section's item query, because the result
        // serves only as a list of item ids.
        CustomCriteriaItem customCriteriaItem = CustomSelectCriteriaItemFactory.getInstance(
                getContext(),
                section,
                new String[]{"I.id"},
                null,
                false, false, false, false,
                0L,
                false);

        //cria sql com todos os registro que vinculam o itemtag com o item
        String sql = "select distinct tag from " + getTableName() + " where itemId in (";
        // Wrapping the item query as a derived table lets its id column be used in the IN filter.
        // The result is "select distinct tag from <table> where itemId in (select id from(<item
        // query>)) order by tag".
        sql += "select id from(" + customCriteriaItem.toString() + ")) order by tag";

        return doQueryBySQL(sql, true);

    }

    /**
     * Counts the rows that match both the item and the exact tag text.
     */
    public long countByItemIdAndTag(long itemId, String tag) {
        return getRecordsCount(
                new Criteria("itemId", Long.valueOf(itemId))
                        .and("tag", tag));
    }
}
