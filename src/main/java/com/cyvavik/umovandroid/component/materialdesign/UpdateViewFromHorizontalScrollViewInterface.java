package com.cyvavik.umovandroid.component.materialdesign;

import android.widget.TextView;

/**
 * Action of a horizontal scroll view entry that updates the scroll view (the entry's description)
 * when it runs.
 */
public interface UpdateViewFromHorizontalScrollViewInterface {

    void setDescriptionTextView(TextView descriptionTextView);

    void setUMovHorizontalScrollView(UMovHorizontalScrollView uMovHorizontalScrollView);
}
