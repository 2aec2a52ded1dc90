/*
 * Shows SearchTaskAndLocationField entries as checkboxes in a RecyclerView and writes each box's
 * checked state back to the selected flag of the field at that position. The list passed in is
 * held by reference, so anyone holding the same list sees the user's choices as they are made.
 * Binding first detaches the old listener, then sets the box from the model, then attaches a new
 * listener. That order keeps setChecked from writing into any field.
 */
package com.cyvavik.umovandroid.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.model.SearchTaskAndLocationField;

import java.util.List;

public class SearchTaskAndLocationFieldsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SearchTaskAndLocationField> fields;


    public SearchTaskAndLocationFieldsAdapter(List<SearchTaskAndLocationField> fields) {
        this.fields = fields;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView adds the row itself, and the parent is passed only
        // so the row gets its layout parameters.
        return new FieldViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search_task_checkbox_field, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SearchTaskAndLocationField field = fields.get(position);
        FieldViewHolder fieldViewHolder = (FieldViewHolder) holder;
        // detach the listener of a recycled row so that setChecked does not update its previous field
        fieldViewHolder.checkBox.setOnCheckedChangeListener(null);
        // The state comes from the model, so a recycled box shows its new field's value rather
        // than its old one.
        fieldViewHolder.checkBox.setChecked(field.isSelected());
        fieldViewHolder.checkBox.setText(field.getFieldDescription());
        fieldViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes to the field at the position given at bind time, so the list must be
                // rebound whenever entries are inserted, removed or moved.
                fields.get(position).setSelected(isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Every entry of the list becomes one row.
        return fields.size();
    }

    private class FieldViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;

        private FieldViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.taskField);
        }
    }
}
