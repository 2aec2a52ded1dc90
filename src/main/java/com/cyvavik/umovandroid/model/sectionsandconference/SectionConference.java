/*
 * Serializable holder for one Section with an expanded flag, a no-items flag, an
 * all-answers-expanded flag, its ItemConference entries and its Android views. Both lists are
 * created with the object, have no setters and are changed through their getters.
 */
package com.cyvavik.umovandroid.model.sectionsandconference;

import android.view.View;

import com.cyvavik.umovandroid.model.Section;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SectionConference implements Serializable{

    private Section section;

    private boolean expanded;

    private boolean sectionWithoutItems;

    private boolean allItemsAnswersExpanded;

    /**
     * Never null; hasSomeHistoricalFromSection reads only its size.
     */
    private List<ItemConference> itemsConferences = new ArrayList<ItemConference>();

    /**
     * Never null; callers fill it through getViews.
     */
    private List<View> views = new ArrayList<View>();

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public List<ItemConference> getItemsConferences() {
        return itemsConferences;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<View> getViews() {
        return views;
    }

    /**
     * True once at least one ItemConference has been added. It counts list entries only, so an
     * entry whose FieldHistorical list is empty or null still makes this true.
     */
    public boolean hasSomeHistoricalFromSection() {
        return itemsConferences.size() > 0;
    }

    public boolean isSectionWithoutItems() {
        return sectionWithoutItems;
    }

    public void setSectionWithoutItems(boolean sectionWithoutItems) {
        this.sectionWithoutItems = sectionWithoutItems;
    }

    public boolean isAllItemsAnswersExpanded() {
        return allItemsAnswersExpanded;
    }

    public void setAllItemsAnswersExpanded(boolean allItemsAnswersExpanded) {
        this.allItemsAnswersExpanded = allItemsAnswersExpanded;
    }
}
