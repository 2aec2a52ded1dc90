/*
 * Holds the views of one row in the list layout so the section can fill them without searching the
 * view tree on each bind. Each reference is looked up once by id; a layout without one of those
 * ids leaves that field null.
 */
package com.cyvavik.umovandroid.view.larepublica.expanableActivityTaskSection;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvavik.twi.R;

public class ExpanableVerticalActivityTaskViewHolder extends RecyclerView.ViewHolder {

    public final View rootView;
    public final TextView activityTaskExhibitionDescription;
    public final ImageView imgItem;
    public final ProgressBar progressBar;
    public final ImageView activityStatus;

    public ExpanableVerticalActivityTaskViewHolder(View itemView) {
        super(itemView);

        rootView = itemView;
        progressBar = (ProgressBar) itemView.findViewById(R.id.activityProgressBar);
        imgItem = (ImageView) itemView.findViewById(R.id.imgActivityTask);
        activityStatus = (ImageView) itemView.findViewById(R.id.activityStatus);
        // The section binds the description through this field, and the image and progress bar
        // only when imgItem was found.
        activityTaskExhibitionDescription = (TextView) itemView.findViewById(R.id.activityTaskSectionDescription);
    }
}
