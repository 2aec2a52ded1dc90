package com.cyvavik.umovandroid.listener;

import com.cyvavik.umovandroid.model.Item;

import java.util.List;

/**
 * Follows the loading of a section's items (ItemService).
 */
public interface ItemsLoadListener {

    void onItemsLoadBegin();

    void onItemsLoaded(List<Item> items);

    void onItemsLoadFinished();
}
