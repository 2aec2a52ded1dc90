/*
 * Caches the views of a one-task card so binding doesn't search the layout each time. Item layouts
 * differ, and findViewById returns null for ids a layout lacks. The section code checks the image
 * view and the detail lines for null before using them. The third detail field is read from the
 * `taskSectionThirdDetail` id.
 */
package com.cyvavik.umovandroid.view.larepublica.expanableTaskSection;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvavik.twi.R;

public class ExpandableVerticalTaskCardViewHolder extends RecyclerView.ViewHolder {

    public final View rootView;
    public final ProgressBar progressBar;
    public final ImageView imgItem;
    public final ImageView taskStatus;
    public final TextView taskSectionFirstDetail;
    public final TextView taskSectionSecondDetail;
    public final TextView taskSectionThirthDetail;
    public final TextView taskSectionFourthDetail;



    public ExpandableVerticalTaskCardViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.taskSectionProgressBar);
        this.imgItem = (ImageView) rootView.findViewById(R.id.imgItem);
        this.taskStatus = (ImageView)rootView.findViewById(R.id.taskStatus);
        this.taskSectionFirstDetail = (TextView)rootView.findViewById(R.id.taskSectionFirstDetail);
        this.taskSectionSecondDetail = (TextView)rootView.findViewById(R.id.taskSectionSecondDetail);
        this.taskSectionThirthDetail = (TextView)rootView.findViewById(R.id.taskSectionThirdDetail);
        this.taskSectionFourthDetail = (TextView)rootView.findViewById(R.id.taskSectionFourthDetail);

    }
}
