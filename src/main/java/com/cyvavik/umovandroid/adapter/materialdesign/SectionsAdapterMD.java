/*
 * Shows the visible sections as cards in a RecyclerView, and each card's look depends on the
 * execution state passed in. Binding a card sets its description, icon and status icon, tints the
 * delete text, dims the card when the section cannot be started yet, and wires two clicks: the
 * card runs ActionExecuteSection and the status icon runs ActionCancelSection. Both clicks cast
 * the context to Activity, so the adapter must be built with an Activity context. Binding also
 * writes the activity-finisher flag back onto each Section object, so displaying a card changes
 * its model.
 */
package com.cyvavik.umovandroid.adapter.materialdesign;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionCancelSection;
import com.cyvavik.umovandroid.action.ActionExecuteSection;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.List;

public class SectionsAdapterMD extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Section> sections;

    private int iconSize;
    private Context context;
    private SectionService sectionService;
    private ExecutionState executionState;
    private SystemParameters systemParameters;
    private MultimediaLinksService multimediaLinksService;
    private CustomTheme customTheme;

    public SectionsAdapterMD(Context context, List<Section> sections, ExecutionState executionState) {
        this.context = context;
        this.executionState = executionState;
        this.sectionService = new SectionService(this.context);
        // Only visible sections are kept, so positions and getItemCount refer to this filtered
        // list.
        this.sections = this.sectionService.getVisibleSections(sections);
        this.multimediaLinksService = new MultimediaLinksService(context);
        // The dimension is already in pixels and is cut to an int; it is used as both the width
        // and the height of each icon.
        this.iconSize = (int) this.context.getResources().getDimension(R.dimen.imageIconSizeForListViewItem);
        this.systemParameters = new SystemParametersService(this.context).getSystemParameters();
        this.customTheme = new CustomThemeService(this.context).getCustomTheme();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.section_card, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionViewHolder viewHolder = (SectionViewHolder) holder;
        Section section = this.sections.get(position);
        setIconDescriptionAndStatus(section, viewHolder);
        setSectionDeleteDescriptionColor(viewHolder);
        setSectionAsEnableOrDisable(section, viewHolder);
        setOnSelectedClickListener(section, viewHolder);
        setSectionDeleteListener(section, viewHolder);
    }

    private void setIconDescriptionAndStatus(Section section, SectionViewHolder viewHolder) {
        viewHolder.description.setText(section.getDescription());
        // The status icon is shown both when this section holds the incomplete item and when it is
        // complete, and tapping it cancels the section. The delete container is hidden in every
        // branch.
        if(isSectionHasIncompleteItem(section)){
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
            viewHolder.statusIcon.setImageResource(R.drawable.icon_remove_gray);
            viewHolder.deleteContainer.setVisibility(View.GONE);
        } else if (section.isComplete()) {
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
            viewHolder.statusIcon.setImageResource(R.drawable.icon_remove_gray);
            viewHolder.deleteContainer.setVisibility(View.GONE);
        } else {
            viewHolder.statusIcon.setVisibility(View.GONE);
            viewHolder.deleteContainer.setVisibility(View.GONE);
        }

        // Passes both the system default section image URL and the section's own icon URL, and
        // asks for iconSize on both sides.
        this.multimediaLinksService.setImageByUrlOrDefaultImage(this.systemParameters.getUrlSectionImageDefault(), section.getUrlIconDownload(), viewHolder.icon, false, 0, this.iconSize, this.iconSize);
    }

    private void setSectionDeleteDescriptionColor(SectionViewHolder viewHolder) {
        viewHolder.deleteDescription.setTextColor(customTheme.getComponentsPrimaryColor());
    }

    private boolean isSectionHasIncompleteItem(Section section) {
        // The execution state records one section id as holding the incomplete item, and only that
        // section matches.
        return this.executionState.getIncompleteItemSectionId() == section.getId();
    }

    protected void setSectionAsEnableOrDisable(Section section, SectionViewHolder viewHolder) {
        // The flag is recomputed on every bind against the visible list and stored on the section
        // before the condition below reads it.
        section.setActivityFinisherSectionWithoutAllOthersMandatorySectionsExecuted(sectionService.isActivityFinisherSectionWithoutAllOthersMandatorySectionsExecuted(section,this.sections));
        // Dimmed when the section is not complete, holds no incomplete item and has a predecessor
        // section, or when the stored finisher flag is set. Example: a new section with a
        // predecessor is dimmed, but once it holds the incomplete item it is drawn at full
        // strength.
        if ((!section.isComplete() && !isSectionHasIncompleteItem(section) && this.sectionService.hasPredecessorSection(section,TaskExecutionManager.getInstance()))
                || section.isActivityFinisherSectionWithoutAllOthersMandatorySectionsExecuted()) {
            // Alpha 126 out of 255 is about half opacity, matching the 0.5 factor applied to the
            // gray text.
            viewHolder.icon.setImageAlpha(126);
            viewHolder.description.setTextColor(UMovUtils.adjustAlpha(ContextCompat.getColor(this.context, R.color.gray_4), 0.5f));
        } else {
            viewHolder.icon.setImageAlpha(255);
            viewHolder.description.setTextColor(UMovUtils.adjustAlpha(ContextCompat.getColor(this.context, R.color.gray_4), 1));
        }
    }

    private void setOnSelectedClickListener(final Section section, SectionViewHolder viewHolder) {
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast throws ClassCastException if the context is not an Activity.
                new ActionExecuteSection((Activity) context,section).execute();
            }
        });
    }

    private void setSectionDeleteListener(final Section section, SectionViewHolder viewHolder) {
        viewHolder.statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set even while the status icon is GONE, but a view that is GONE
                // receives no taps.
                new ActionCancelSection((Activity) context,section).execute();
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.sections.size();
    }

    class SectionViewHolder extends RecyclerView.ViewHolder{

        final View itemView;
        final ImageView icon;
        final TextView description;
        final ImageView statusIcon;
        final TextView deleteDescription;
        final LinearLayout deleteContainer;

        public SectionViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.icon = itemView.findViewById(R.id.sectionIcon);
            this.description = itemView.findViewById(R.id.sectionDescription);
            this.statusIcon = itemView.findViewById(R.id.sectionStatus);
            this.deleteDescription = itemView.findViewById(R.id.sectionDeleteDescription);
            this.deleteContainer = itemView.findViewById(R.id.sectionDeleteContainer);
        }
    }
}
