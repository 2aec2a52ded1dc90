/*
 * Holds the single content row of a horizontal task section: a scroll view and the LinearLayout
 * that receives the section's prebuilt card views on each bind.
 */
package com.cyvavik.umovandroid.view.larepublica.expanableTaskSection;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.cyvavik.twi.R;

public class ExpandableHorizontalTaskCardViewHolder extends RecyclerView.ViewHolder {
    private final HorizontalScrollView horizontalScrollView;
    /**
     * Public so the section's bind step can clear and refill it.
     */
    public final LinearLayout elementsContainer;

    public ExpandableHorizontalTaskCardViewHolder(View itemView) {
        super(itemView);

        this.horizontalScrollView = itemView.findViewById(R.id.horizontalScrollView);
        this.elementsContainer = itemView.findViewById(R.id.elementsContainer);

    }
}
