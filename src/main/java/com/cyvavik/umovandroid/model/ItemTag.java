/*
 * Serializable pairing of an item id with one tag string; each instance holds a single tag.
 */
package com.cyvavik.umovandroid.model;

import java.io.Serializable;

public class ItemTag implements Serializable {

    private long itemId;
    private String tag;

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
