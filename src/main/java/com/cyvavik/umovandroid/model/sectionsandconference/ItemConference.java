/*
 * Serializable holder tying one Item to its FieldHistorical records, an expanded flag and the
 * Android views built for it.
 */
package com.cyvavik.umovandroid.model.sectionsandconference;

import android.view.View;

import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemConference implements Serializable{

    private Item item;
    private boolean expanded;
    /**
     * Null until setFieldHistoricals is called; stored by reference.
     */
    private List<FieldHistorical> fieldHistoricals;

    /**
     * Created once with the object and never null; there is no setter, so callers add or remove
     * views through the list that getViews returns.
     */
    private List<View> views = new ArrayList<View>();

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public List<FieldHistorical> getFieldHistoricals() {
        return fieldHistoricals;
    }

    public void setFieldHistoricals(List<FieldHistorical> fieldHistoricals) {
        this.fieldHistoricals = fieldHistoricals;
    }

    public List<View> getViews() {
        return views;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
