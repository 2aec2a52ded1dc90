package com.cyvavik.umovandroid.view;

/**
 * Screen with an items search bar, which the items search gives the focus back to (and clears).
 */
public interface ISearchItemsRequestFocus {

    void doRequestFocus();

    void clearEditTextSearchItems();
}
