/*
 * Shows a group of tasks as one horizontal row of cards inside an expandable section of a
 * sectioned RecyclerView adapter. The constructor stores the tasks and display settings, then
 * builds every card view at once in loadViews, sizing each card from the screen width and the card
 * type. The cards are kept in cardsObjects and moved into the row's container whenever the adapter
 * binds it, so the inflated views outlive any one view holder. getContentItemsTotal reports one
 * item when expanded and none when collapsed, and a menu-wide setting can override the section's
 * own state.
 */
package com.cyvavik.umovandroid.view.larepublica.expanableTaskSection;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.imageloader.ImageLoaderListener;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.CardObject;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.larepublica.TaskViewType;
import com.cyvavik.umovandroid.service.PicassoService;
import com.cyvavik.umovandroid.util.ExpandOrCollapseAllTasksModel;
import com.cyvavik.umovandroid.view.larepublica.FooterViewHolder;
import com.cyvavik.umovandroid.view.larepublica.HeaderViewHolder;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ExpandableHorizontalTaskSection
        extends ExpandableTaskSection
{

    /**
     * One card is built per task, in list order; the list size also picks the margin used for card
     * width.
     */
    private List<Task> list;

    /**
     * Card views built once in loadViews and reattached on every bind, in the same order as list.
     */
    private List<CardObject> cardsObjects = new ArrayList<>();

    /**
     * Number of cards sharing the screen width: 3 for CARD_33, 2 for CARD_50, 1 for any other
     * type.
     */
    private int widthDivision;

    private TaskViewType viewTaskType;

    public ExpandableHorizontalTaskSection(String sectionTag,
                                           Activity parent,
                                           ActivityType activityType,
                                           String title,
                                           List<Task> list ,
                                           TaskViewType viewTaskType,
                                           SectionedRecyclerViewAdapter sectionAdapter,
                                           boolean showHeaderTask,
                                           String taskExhibitionField1,
                                           String taskExhibitionField2,
                                           String taskExhibitionField3,
                                           String taskExhibitionField4)
    {
        // The header uses the task section header layout; the single content row uses the
        // horizontal scroll layout.
        super(sectionTag,
                parent,
                R.layout.fragment_task_section_header,
                R.layout.horizontal_scroll_view,
                title,
                sectionAdapter);

        this.list = list;
        this.viewTaskType = viewTaskType;


        if(viewTaskType == TaskViewType.CARD_33){
            widthDivision = 3;
        }else if(viewTaskType == TaskViewType.CARD_50){
            widthDivision = 2;
        }else{
            widthDivision = 1;
        }

        // Assigned before setActivityType and loadViews run, so anything those steps read from
        // these fields is already set.
        this.showHeaderDataLocationAndTask = showHeaderTask;
        this.taskExhibitionField1 = taskExhibitionField1;
        this.taskExhibitionField2 = taskExhibitionField2;
        this.taskExhibitionField3 = taskExhibitionField3;
        this.taskExhibitionField4 = taskExhibitionField4;

        setActivityType(activityType);

        // Builds all cards now, so they exist before the adapter first binds the section.
        loadViews();
    }

    /**
     * Returns each card's width in pixels: screen width minus a margin, divided by widthDivision.
     * When all tasks fit at once (at most 3 for CARD_33, at most 2 for CARD_50, exactly 1
     * otherwise) 30 px is taken off, else 70 px. For example, a 1080 px screen with CARD_33 and 5
     * tasks gives (1080 - 70) / 3 = 336, integer division dropping the remainder.
     */
    private int getCardWidthByTaskListSize(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Reads the current display's metrics, so the width follows the screen at the time the
        // section is built.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        switch (viewTaskType) {
            case CARD_33:
                if(list.size() <= 3){
                    width =  (width - 30) / widthDivision;
                } else{
                    width =  (width - (30+20+20)) / widthDivision;
                }
                break;
            case CARD_50:
                if(list.size() <= 2){
                    width =  (width - 30) / widthDivision;
                } else{
                    width =  (width - (30+20+20)) / widthDivision;
                }
                break;
            // Covers CARD_100 and any other type; with widthDivision 1 one card spans the screen
            // less the margin.
            default:
                if(list.size() == 1){
                    width =  (width - 30) / widthDivision;
                } else{
                    width =  (width - (30+20+20)) / widthDivision;
                }
        }
        return width;
    }

    private void loadViews(){

        int width = getCardWidthByTaskListSize();

        for (Task task : list) {

            CardObject cardObject = new CardObject();

            CardView cardView;

            // CARD_100 has its own card layout; CARD_33, CARD_50 and any other type share the
            // second one.
            if(viewTaskType == TaskViewType.CARD_100){
                cardView = (CardView) activity.getLayoutInflater().inflate(R.layout.fragment_task_section_item_card100, null);
            }else{
                cardView = (CardView) activity.getLayoutInflater().inflate(R.layout.fragment_task_section_item_card55_and33, null);
            }

            cardView.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));

            // Both card layouts must define these ids, since the same lookups run whichever layout
            // was inflated.
            final TextView taskSectionFirstDetail = (TextView) cardView.findViewById(R.id.taskSectionFirstDetail);
            final TextView taskSectionSecondDetail = (TextView) cardView.findViewById(R.id.taskSectionSecondDetail);
            final TextView taskSectionThirthDetail = (TextView) cardView.findViewById(R.id.taskSectionThirdDetail);
            final TextView taskSectionFourthDetail = (TextView) cardView.findViewById(R.id.taskSectionFourthDetail);

            final ImageView imgItem = (ImageView) cardView.findViewById(R.id.imgItem);
            final ImageView taskStatus = (ImageView) cardView.findViewById(R.id.taskStatus);

            final ProgressBar progressBar = cardView.findViewById(R.id.taskSectionProgressBar);

            // Loads the task's icon into imgItem, passing the default location image URL too; the
            // progress bar goes to both the loader listener and the Picasso callback.
            ImageLoaderListener listener = getMultimediaLinksService().createImageLoaderListener(progressBar);
            getMultimediaLinksService().setImageByUrlOrDefaultImage(systemParameters.getUrlLocationImageDefault(),
                    task.getUrlIconDownload(),
                    imgItem,
                    false,
                    listener,
                    0,
                    imageViewDimensionAsGrid,
                    imageViewDimensionAsGrid,
                    PicassoService.createPicassoCallback(progressBar));

            //Seta a task como incompleta
            setTaskAsIncompleteIfNecessary(task, taskStatus);

            //Seta os valores para os detalhes
            setValuesToDetails(task,
                    taskSectionFirstDetail,
                    taskSectionSecondDetail,
                    taskSectionThirthDetail,
                    taskSectionFourthDetail);

            // Each iteration captures its own task, so a click passes that card's task to
            // selectedTask with 0 as the second argument.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTask(task, 0);
                }
            });

            cardView.setMinimumWidth(100);

            // Keeps the card and its views together so the card can be reattached on bind without
            // new lookups.
            cardObject.setCardView(cardView);
            cardObject.setImageView(imgItem);
            cardObject.setTextView1(taskSectionFirstDetail);
            cardObject.setTextView2(taskSectionSecondDetail);
            cardObject.setTextView3(taskSectionThirthDetail);
            cardObject.setTextView4(taskSectionFourthDetail);

            cardsObjects.add(cardObject);

            showOptionsMenuFromMapDataLocationTaskAndAnaliticalQuery(cardView,task);
        }


    }

    /**
     * When the menu-wide flag is on, the shared expanded value overwrites this section's own state
     * before counting. The returned 1 stands for the single row holding every card; 0 hides that
     * row.
     */
    @Override
    public int getContentItemsTotal()
    {
        if (ExpandOrCollapseAllTasksModel.Companion.getAdjustExpandOrCollapseByMenu()) {
            expanded = ExpandOrCollapseAllTasksModel.Companion.getExpanded();
        }

        return expanded==true?1:0;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view)
    {
        return new ExpandableHorizontalTaskCardViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // getItemViewHolder always creates this holder type, so the cast holds.
        final ExpandableHorizontalTaskCardViewHolder viewHolder = (ExpandableHorizontalTaskCardViewHolder) holder;

        final LinearLayout linearLayout = viewHolder.elementsContainer;

        // Cleared first so rebinding a reused holder does not add the cards twice.
        linearLayout.removeAllViews();

        for (CardObject cardObject : cardsObjects) {
            View cardView = cardObject.getCardView();
            // An Android view can have only one parent, so each card is detached from its last
            // container first; addView would otherwise throw.
            if (cardView.getParent() instanceof ViewGroup) {
                ((ViewGroup) cardView.getParent()).removeView(cardView);
            }
            linearLayout.addView(cardView);
        }

    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view)
    {
        return new HeaderViewHolder(activity,view);
    }

    @Override
    public RecyclerView.ViewHolder getFooterViewHolder(View view)
    {
        return new FooterViewHolder(view);
    }

}
