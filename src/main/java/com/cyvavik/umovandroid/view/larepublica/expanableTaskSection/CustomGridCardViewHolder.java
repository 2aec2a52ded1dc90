/*
 * Holds the views of one grid row that shows two task cards, each made of a root card, an image,
 * four detail text views and a progress bar. Each view is looked up once by id when the holder is
 * created. The fields for card 1 and card 2 mirror each other, so code that binds a row can fill
 * both cards the same way.
 */
package com.cyvavik.umovandroid.view.larepublica.expanableTaskSection;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvavik.twi.R;

/**
 * RecyclerView reuses each holder across rows, so the id lookups in the constructor run once per
 * holder rather than on every bind.
 */
public class CustomGridCardViewHolder extends RecyclerView.ViewHolder {
    public View rootView1;
    public ImageView imgItem1;
    /**
     * The third field is spelled Thirth but reads the view whose id is taskSectionThirdDetail1.
     */
    public TextView taskSectionFirstDetail1, taskSectionSecondDetail1, taskSectionThirthDetail1, taskSectionFourthDetail1;
    public ProgressBar progressBar1;

    /**
     * Same set of views for the second card, read from ids ending in 2.
     */
    public View rootView2;
    public ImageView imgItem2;
    public TextView taskSectionFirstDetail2, taskSectionSecondDetail2, taskSectionThirthDetail2, taskSectionFourthDetail2;
    public ProgressBar progressBar2;

    public CustomGridCardViewHolder(View itemView) {
        super(itemView);

        //Captura os elementos do card
        //Card 1
        this.rootView1 = (CardView) itemView.findViewById(R.id.rootView1);
        // Card 1 views come from ids ending in 1; the root is cast to CardView but kept as a plain
        // View.
        this.imgItem1 = itemView.findViewById(R.id.imgItem1);
        this.taskSectionFirstDetail1 = itemView.findViewById(R.id.taskSectionFirstDetail1);
        this.taskSectionSecondDetail1 = itemView.findViewById(R.id.taskSectionSecondDetail1);
        this.taskSectionThirthDetail1 = itemView.findViewById(R.id.taskSectionThirdDetail1);
        this.taskSectionFourthDetail1 = itemView.findViewById(R.id.taskSectionFourthDetail1);
        this.progressBar1 = itemView.findViewById(R.id.taskSectionProgressBar1);
        //Card 2
        this.rootView2 = (CardView) itemView.findViewById(R.id.rootView2);
        this.imgItem2 = itemView.findViewById(R.id.imgItem2);
        this.taskSectionFirstDetail2 = itemView.findViewById(R.id.taskSectionFirstDetail2);
        this.taskSectionSecondDetail2 = itemView.findViewById(R.id.taskSectionSecondDetail2);
        this.taskSectionThirthDetail2 = itemView.findViewById(R.id.taskSectionThirdDetail2);
        this.taskSectionFourthDetail2 = itemView.findViewById(R.id.taskSectionFourthDetail2);
        this.progressBar2 = itemView.findViewById(R.id.taskSectionProgressBar2);
    }
}
