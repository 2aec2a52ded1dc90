/*
 * Holds the views of one grid row that shows two activity task cells side by side, each with its
 * own root, name, image, progress bar and status icon. The suffix 1 fields belong to the left cell
 * and the suffix 2 fields to the right cell. The grid section fills the left cell on every bind
 * and hides the right one when the list has an odd count and this is the last row.
 */
package com.cyvavik.umovandroid.view.larepublica.expanableActivityTaskSection;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvavik.twi.R;

public class ExpanableVerticalGridActivityTaskViewHolder extends RecyclerView.ViewHolder {

    /**
     * Left cell views, always bound for the even list index of the row.
     */
    public View rootView1;
    public TextView activityTaskSectionName1;
    public ImageView imgActivityTask1;
    public ProgressBar progressBar1;
    public ImageView activityStatus1;

    /**
     * Right cell views; rootView2 is toggled between visible and invisible by the section, so it
     * must exist in the item layout.
     */
    public View rootView2;
    public TextView activityTaskSectionName2;
    public ImageView imgActivityTask2;
    public ProgressBar progressBar2;
    public ImageView activityStatus2;

    public ExpanableVerticalGridActivityTaskViewHolder(View view) {
        super(view);

        // Every lookup happens once here; ids missing from the layout give null fields, which the
        // section checks only for the two images.
        rootView1 = view.findViewById(R.id.rootView1);
        progressBar1 = (ProgressBar) view.findViewById(R.id.activityProgressBar1);
        imgActivityTask1 = (ImageView) view.findViewById(R.id.imgActivityTask1);
        activityStatus1 = (ImageView) view.findViewById(R.id.activityStatus1);
        activityTaskSectionName1 = (TextView) view.findViewById(R.id.activityTaskSectionName1);

        rootView2 = view.findViewById(R.id.rootView2);
        progressBar2 = (ProgressBar) view.findViewById(R.id.activityProgressBar2);
        imgActivityTask2 = (ImageView) view.findViewById(R.id.imgActivityTask2);
        activityStatus2 = (ImageView) view.findViewById(R.id.activityStatus2);
        activityTaskSectionName2 = (TextView) view.findViewById(R.id.activityTaskSectionName2);
    }
}
