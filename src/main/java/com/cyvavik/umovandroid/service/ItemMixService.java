/*
 * Thin pass-through to ItemMixDAO for item-to-mix membership checks, item counts by item group or
 * master group, and the set of stored ids.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.dao.ItemMixDAO;
import com.cyvavik.umovandroid.model.ItemMix;

import java.util.HashSet;

public class ItemMixService extends CrudService<ItemMix> {

    private ItemMixDAO dao;

    public ItemMixService(Context context){
        super(new ItemMixDAO(context));
        dao = (ItemMixDAO) getDAO();
    }
    public boolean itemContainsInItemMix(long itemId, long mixId) {
        return dao.itemContainsInItemMix(itemId, mixId);
    }

    /**
     * The caller receives an open Cursor and is responsible for closing it; the same holds for
     * countFromMasterGroup.
     */
    public Cursor countFromItemGroup(long itemGroupId) {
        return dao.countFromItemGroup(itemGroupId);
    }

    public Cursor countFromMasterGroup(long masterGroupId) {
        return dao.countFromMasterGroup(masterGroupId);
    }

    public HashSet<Long> retrieveAllIds(){
        return dao.retrieveAllIds("id");
    }
}
