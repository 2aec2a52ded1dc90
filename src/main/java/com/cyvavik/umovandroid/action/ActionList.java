/*
 * Holds what a list chooser needs: a title and one of three contents, which are a raw list with a
 * selection callback, a SimpleOptionAdapter, or a BaseAdapter. The list constructors set the
 * one-item flag, the callback and optionally the add button, while the adapter constructors set
 * the cancelable flag. Fields a constructor does not set keep their defaults of null or false.
 * hasSimpleOptionAdapter and hasBaseAdapter let a caller tell which adapter content was supplied.
 */
package com.cyvavik.umovandroid.action;

import android.widget.BaseAdapter;

import com.cyvavik.umovandroid.adapter.SimpleOptionAdapter;

import java.util.List;

public class ActionList {

    private List<?> list;
    private String title;
    private boolean showListWithHasOnlyOneItem;
    private ActionListCallback callback;
    private boolean showAddButton;
    private SimpleOptionAdapter simpleOptionAdapter;
    private BaseAdapter baseAdapter;
    private boolean cancelable;

    public ActionList(List<?> list, String title, boolean showListWithHasOnlyOneItem, ActionListCallback callback, boolean showAddButton) {
        // Delegates to the four-argument constructor first, then sets the add-button flag, which
        // otherwise stays false.
        this(list, title, showListWithHasOnlyOneItem, callback);
        this.showAddButton = showAddButton;
    }

    /**
     * List, callback and baseAdapter stay null, so hasSimpleOptionAdapter is true only when the
     * given adapter is non-null.
     */
    public ActionList(SimpleOptionAdapter simpleOptionAdapter, String title, boolean cancelable) {
        setSimpleOptionAdapter(simpleOptionAdapter);
        setTitle(title);
        setCancelable(cancelable);
    }

    public ActionList(BaseAdapter adapter, String title, boolean cancelable) {
        setBaseAdapter(adapter);
        setTitle(title);
        setCancelable(cancelable);
    }

    /**
     * Here cancelable stays false and both adapters stay null, so both has-adapter checks return
     * false for a list-built instance.
     */
    public ActionList(List<?> list, String title, boolean showListWithHasOnlyOneItem, ActionListCallback callback) {
        setList(list);
        setTitle(title);
        setShowListWithHasOnlyOneItem(showListWithHasOnlyOneItem);
        setCallback(callback);
    }

    public List<?> getList() {
        return list;
    }

    public void setList(List<?> list) {
        this.list = list;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShowListWithHasOnlyOneItem() {
        return showListWithHasOnlyOneItem;
    }

    public void setShowListWithHasOnlyOneItem(boolean showListWithHasOnlyOneItem) {
        this.showListWithHasOnlyOneItem = showListWithHasOnlyOneItem;
    }

    public ActionListCallback getCallback() {
        return callback;
    }

    public void setCallback(ActionListCallback callback) {
        this.callback = callback;
    }

    public boolean isShowAddButton() {
        return showAddButton;
    }

    public void setShowAddButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
    }

    public void setSimpleOptionAdapter(SimpleOptionAdapter simpleOptionAdapter) {
        this.simpleOptionAdapter = simpleOptionAdapter;
    }

    public SimpleOptionAdapter getSimpleOptionAdapter() {
        return this.simpleOptionAdapter;
    }

    public void setBaseAdapter(BaseAdapter listAdapter) {
        this.baseAdapter = listAdapter;
    }

    public BaseAdapter getBaseAdapter() {
        return baseAdapter;
    }

    public boolean hasSimpleOptionAdapter() {
        return simpleOptionAdapter != null;
    }

    public boolean hasBaseAdapter() {
        return baseAdapter != null;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Supplied with a list-built instance. onSelectItem receives the chosen entry typed as Object
     * because the list is held as List<?>.
     */
    public interface ActionListCallback {
        public void onAddItem();
        public void onSelectItem(Object itemSelected);
    }
}
