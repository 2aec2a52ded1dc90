/*
 * Binds a list of item tags to rows, each holding a checkbox and a text, and keeps a set of
 * selected tag strings in step with the checkboxes. The constructor stores the set it is given
 * rather than a copy: checking a row adds that row's tag, unchecking removes it, and
 * getSelectedItemTags returns that same set. Checked rows show their text in the theme's primary
 * color and unchecked rows in gray_4.
 */
package com.cyvavik.umovandroid.adapter.materialdesign;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.model.ItemTag;

import java.util.List;
import java.util.Set;

public class ItemsTagsAdapterMD extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ItemTag> tags;
    private Set<String> selectedTags;
    private CustomTheme theme;

    public ItemsTagsAdapterMD(Context context, List<ItemTag> tags, Set<String> selectedTags, CustomTheme theme) {
        this.context = context;
        this.tags = tags;
        this.selectedTags = selectedTags;
        this.theme = theme;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_checkbox_with_description, parent, false);
        return new ViewHolderItemsTags(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ItemTag itemTag = this.tags.get(position);
        final ViewHolderItemsTags viewHolderItemsTags = (ViewHolderItemsTags) holder;
        viewHolderItemsTags.descriptionText.setText(itemTag.getTag());
        // The listener is replaced before the checkbox state is restored below, so setChecked on a
        // recycled row triggers this row's listener and not one left over from an earlier
        // position.
        viewHolderItemsTags.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Looks up the tag through the position captured when this row was bound.
                    addSelectedItemTag(tags.get(position).getTag());
                    viewHolderItemsTags.descriptionText.setTextColor(theme.getComponentsPrimaryColor());
                } else {
                    removeUnselectedTag(tags.get(position).getTag());
                    viewHolderItemsTags.descriptionText.setTextColor(ContextCompat.getColor(context, R.color.gray_4));
                }
            }
        });
        // setChecked fires the listener only when the state actually changes, and then it only
        // adds or removes a tag the set already reflects.
        checkSelectedItemsTags(viewHolderItemsTags, itemTag);
    }

    private void checkSelectedItemsTags(ViewHolderItemsTags viewHolderItemsTags, ItemTag itemTag) {
        if (this.selectedTags.contains(itemTag.getTag())) {
            viewHolderItemsTags.checkBox.setChecked(true);
            viewHolderItemsTags.descriptionText.setTextColor(theme.getComponentsPrimaryColor());
        } else {
            viewHolderItemsTags.checkBox.setChecked(false);
            viewHolderItemsTags.descriptionText.setTextColor(ContextCompat.getColor(context, R.color.gray_4));
        }
    }

    private void addSelectedItemTag(String itemTag) {
        // For a Set, adding a duplicate would already leave it unchanged, so this check changes
        // nothing for an existing tag.
        if (!this.selectedTags.contains(itemTag)) {
            this.selectedTags.add(itemTag);
        }
    }

    private void removeUnselectedTag(String itemTag) {
        // Removing a tag that is not in the set leaves the set unchanged.
        this.selectedTags.remove(itemTag);
    }

    public Set<String> getSelectedItemTags() {
        return selectedTags;
    }

    @Override
    public int getItemCount() {
        return this.tags.size();
    }

    public class ViewHolderItemsTags extends RecyclerView.ViewHolder {

        final View rootView;
        final CheckBox checkBox;
        final TextView descriptionText;

        public ViewHolderItemsTags(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.checkBox = itemView.findViewById(R.id.checkBox);
            this.descriptionText = itemView.findViewById(R.id.description);
        }
    }
}
