package com.cyvavik.umovandroid.view.larepublica.expanableTaskSection;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.imageloader.ImageLoaderListener;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.PicassoService;
import com.cyvavik.umovandroid.util.ExpandOrCollapseAllTasksModel;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.larepublica.FooterViewHolder;
import com.cyvavik.umovandroid.view.larepublica.HeaderViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.List;

/**
 * Single-column section with one adapter item per task. Binding fills the detail lines, theme
 * border, icon, incomplete-status marker, tap selection and long-press menu through the base
 * class. The banner item layout gets a taller image on extra-large screens and a content
 * description. The header binding is overridden so that a null title hides the header view.
 */
public class ExpandableVerticalTaskSection extends ExpandableTaskSection {

    private List<Task> list;
    /**
     * Kept so the binding can tell when the banner layout is in use and handle its image
     * differently.
     */
    private int layout;


    public ExpandableVerticalTaskSection(String sectionTagIdentifier, Activity activity, ActivityType activityType, String stringArgument, List<Task> list, int layout, SectionedRecyclerViewAdapter sectionAdapter, boolean showHeaderDataLocationAndTask, String field1, String field2, String field3, String field4) {
        super(sectionTagIdentifier, activity, R.layout.fragment_task_section_header, layout, stringArgument, sectionAdapter);

        this.list = list;
        this.layout = layout;
        this.showHeaderDataLocationAndTask = showHeaderDataLocationAndTask;
        this.taskExhibitionField1 = field1;
        this.taskExhibitionField2 = field2;
        this.taskExhibitionField3 = field3;
        this.taskExhibitionField4 = field4;
        super.setActivityType(activityType);
    }

    @Override
    public int getContentItemsTotal() {

        // The menu-wide override replaces the local state while it is active, exactly as in the
        // grid section.
        expanded = ExpandOrCollapseAllTasksModel.Companion.getAdjustExpandOrCollapseByMenu() ?
                ExpandOrCollapseAllTasksModel.Companion.getExpanded() :
                expanded;

        if (expanded) {
            // One item per task, so the item index is also the task index.
            return list.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ExpandableVerticalTaskCardViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int index) {

        ExpandableVerticalTaskCardViewHolder customViewHolder = (ExpandableVerticalTaskCardViewHolder) holder;

        // The circular ring color comes from the theme's primary component color, and is applied
        // only when the image is a circular view.
        if (customViewHolder.imgItem != null && customViewHolder.imgItem instanceof CircleImageView) {
            ((CircleImageView) (customViewHolder.imgItem)).setBorderColor(this.getCustomTheme().getComponentsPrimaryColor());
        }

        final Task task = list.get(index);

        setValuesToDetails(
                task,
                customViewHolder.taskSectionFirstDetail,
                customViewHolder.taskSectionSecondDetail,
                customViewHolder.taskSectionThirthDetail,
                customViewHolder.taskSectionFourthDetail
        );

        View rootView = customViewHolder.rootView;

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the item index equals the task index, so the saved global position points
                // at this task's own card.
                selectedTask(task, index);
            }
        });

        if (customViewHolder.imgItem != null) {

            ImageLoaderListener imageLoaderListener = getMultimediaLinksService().createImageLoaderListener(customViewHolder.progressBar);

            // The banner layout is matched by resource id; any other item layout gets the fixed
            // square icon size.
            if(this.layout == R.layout.fragment_task_section_item_banner){
                inflateImageViewWhenBannerLayout(customViewHolder, task, imageLoaderListener);
            }else{
                getMultimediaLinksService().setImageByUrlOrDefaultImage(
                        this.systemParameters.getUrlLocationImageDefault(),
                        task.getUrlIconDownload(),
                        customViewHolder.imgItem,
                        false,
                        imageLoaderListener,
                        0,
                        imageViewDimensionAsGrid,
                        imageViewDimensionAsGrid,
                        PicassoService.createPicassoCallback(customViewHolder.progressBar)
                );
            }


        }

        // Runs on every bind, so a recycled card cannot keep another task's incomplete marker.
        setTaskAsIncompleteIfNecessary(task, customViewHolder.taskStatus);
        showOptionsMenuFromMapDataLocationTaskAndAnaliticalQuery(rootView, task);
    }

    /**
     * On extra-large screens the image height is set to 200 dp converted to pixels; at a density
     * of 2.0 that is 400 px. On other screens the layout's own height is left in place.
     */
    private void inflateImageViewWhenBannerLayout(ExpandableVerticalTaskCardViewHolder customViewHolder, Task task, ImageLoaderListener imageLoaderListener) {

        if(UMovUtils.isXLargeScreen(this.activity)){
            final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,200,activity.getResources().getDisplayMetrics());
            customViewHolder.imgItem.getLayoutParams().height = height;
        }

        // The task description becomes the accessibility label of the banner image.
        customViewHolder.imgItem.setContentDescription(task.getDescription());

        // Uses a different overload from the icon path, with zeroes for the numeric arguments and
        // true for the flag where the icon path passes false.
        getMultimediaLinksService().setImageByUrlOrDefaultImage(
                this.systemParameters.getUrlLocationImageDefault(),
                task.getUrlIconDownload(),
                customViewHolder.imgItem,
                true,
                imageLoaderListener,
                0,0,0,
                PicassoService.createPicassoCallback(customViewHolder.progressBar),
                false
        );

    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(activity, view);
    }

    @Override
    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new FooterViewHolder(view);
    }

    /**
     * Same as the base header binding, with visibility also driven by the title.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

        headerViewHolder.tvTitle.setText(title);
        headerViewHolder.tvTitle.setTextColor(ContextCompat.getColor(activity, R.color.gray_5));
        headerViewHolder.line.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_5));

        // Both states are set because a header view may be reused. The base constructor already
        // drops the header when the title is empty.
        if (title == null)
            headerViewHolder.rootView.setVisibility(View.GONE);
        else
            headerViewHolder.rootView.setVisibility(View.VISIBLE);

        headerViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the menu-wide override so the count method does not copy the global state
                // back over this toggle.
                ExpandOrCollapseAllTasksModel.Companion.clearExpandOrCollapseByMenu();
                expanded = !expanded;
                headerViewHolder.imgArrow.setImageResource(
                        expanded ? R.drawable.ic_keyboard_arrow_up_black_18dp : R.drawable.ic_keyboard_arrow_down_black_18dp
                );
                // Makes the adapter ask for the count again, which returns 0 items while the
                // section is collapsed.
                sectionAdapter.notifyDataSetChanged();
            }
        });

        headerViewHolder.imgArrow.setImageResource(
                expanded ? R.drawable.ic_keyboard_arrow_up_black_18dp : R.drawable.ic_keyboard_arrow_down_black_18dp
        );

    }


}
