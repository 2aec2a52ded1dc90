/*
 * Common parent of the select builders: it passes only the section id and validation flag to the
 * base, and each subclass appends its own SQL in its constructor, which toString then returns.
 */
package com.cyvavik.umovandroid.dao.customcriteria;

import android.content.Context;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.Section;

public class CustomSelectCriteriaItem extends CustomCriteriaItem {


    public CustomSelectCriteriaItem(Context context, Section section, String fields[], Criteria criteria,
                                    boolean newGroup, boolean withMandatory, boolean isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags, boolean validationDisabled) {
        super(context, section.getId(), validationDisabled);
    }

    @Override
    public String toString() {
        return this.getSql().toString();
    }
}
