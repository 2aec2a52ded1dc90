/*
 * Stores and queries tags attached to items. An item's comma-separated tag text is split into one
 * ItemTag row per tag, and the tags for a section's items are loaded into the
 * TaskExecutionManager.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.ItemsTagsDAO;
import com.cyvavik.umovandroid.lib.util.StringUtils;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemTag;
import com.cyvavik.umovandroid.model.Section;

import java.util.HashSet;
import java.util.List;

public class ItemsTagsService extends CrudService<ItemTag> {

    private ItemsTagsDAO dao;

    public ItemsTagsService(Context context) {
        super(new ItemsTagsDAO(context));
        dao = (ItemsTagsDAO) getDAO();
    }

    /**
     * Each piece from the split becomes its own row through create; no check against existing rows
     * happens here, and isNewTagForItem offers that check to callers.
     */
    public void addItemsTags(Item item) {
        String[] tagsList = StringUtils.split(item.getTags(), ",", true, true, true);
        for(String tag :tagsList){
            ItemTag itemsTags = new ItemTag();
            itemsTags.setItemId(item.getId());
            itemsTags.setTag(tag);
            create(itemsTags);
        }
    }

    public HashSet<Long> retrieveAllItemsIds() {
        return dao.retrieveAllByFieldLongType("itemId", true);
    }

    public DataResult<ItemTag> deleteByItemId(long itemId) {
        return dao.deleteByItemId(itemId);
    }

    public DataResult<ItemTag> retrieveItemsTagsFromSectionItems(Section currentSection){
        return dao.retrieveItemsTagsFromSectionItems(currentSection);
    }

    /**
     * True when no row with this item id and tag text exists.
     */
    public boolean isNewTagForItem(long itemId, String tagContent){
        return dao.countByItemIdAndTag(itemId, tagContent)==0;
    }

    /**
     * The section query is skipped when the table is empty, so the manager keeps whatever tags it
     * already had.
     */
    public void loadItemsTags(TaskExecutionManager taskExecutionManager, Section section){
        if(getRecordsCount()>0){
            DataResult<ItemTag> result = retrieveItemsTagsFromSectionItems(section);
            taskExecutionManager.setItemsTags(result.getQueryResult());
        }
    }
}
