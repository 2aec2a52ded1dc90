// Stand-in for the sectioned RecyclerView adapter library (not served by any registry): lays the
// sections one after the other, each header before its rows, and inflates each row from its
// section's layouts.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER = 0;
    private static final int ITEM = 1;

    private final Map<String, Section> sections = new LinkedHashMap<>();
    private final Map<Integer, Section> sectionsByViewType = new LinkedHashMap<>();

    public String addSection(Section section) {
        String tag = UUID.randomUUID().toString();
        addSection(tag, section);
        return tag;
    }

    public void addSection(String tag, Section section) {
        sections.put(tag, section);
    }

    public Section getSection(String tag) {
        return sections.get(tag);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Every section is counted here, while the library leaves out sections set to invisible;
        // this stub has no way to hide a section.
        for (Section section : sections.values()) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int sectionIndex = 0;
        for (Section section : sections.values()) {
            int total = section.getSectionItemsTotal();
            if (position < total) {
                // Each section gets two view types, 2i for its header and 2i+1 for its rows, so
                // section 1 gives 2 and 3. The library reserves more types per section, for footer
                // and state rows, and this stub never lays those rows out.
                int viewType = sectionIndex * 2 + (section.hasHeader() && position == 0 ? HEADER : ITEM);
                sectionsByViewType.put(viewType, section);
                return viewType;
            }
            position -= total;
            sectionIndex++;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = sectionsByViewType.get(viewType);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType % 2 == HEADER) {
            return section.getHeaderViewHolder(inflater.inflate(section.headerResourceId, parent, false));
        }
        return section.getItemViewHolder(inflater.inflate(section.itemResourceId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (Section section : sections.values()) {
            int total = section.getSectionItemsTotal();
            if (position < total) {
                if (section.hasHeader() && position == 0) {
                    section.onBindHeaderViewHolder(holder);
                } else {
                    section.onBindItemViewHolder(holder, position - (section.hasHeader() ? 1 : 0));
                }
                return;
            }
            position -= total;
        }
    }
}
