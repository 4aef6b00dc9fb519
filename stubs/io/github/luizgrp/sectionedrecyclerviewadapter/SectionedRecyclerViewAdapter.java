// Stand-in for SectionedRecyclerViewAdapter v3 (not served): a RecyclerView adapter that lays out tagged
// sections one after another, each with its own header/item layouts.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LinkedHashMap<String, Section> sections = new LinkedHashMap<>();
    /** View type → section; each added section gets two fresh types (header, item). */
    private final Map<Integer, Section> typeSections = new HashMap<>();
    private final Map<Section, Integer> headerTypes = new HashMap<>();
    private int nextType = 0;

    public void addSection(String tag, Section section) {
        sections.put(tag, section);
        register(section);
    }

    public void addSection(int index, String tag, Section section) {
        List<Map.Entry<String, Section>> entries = new ArrayList<>(sections.entrySet());
        sections.clear();
        for (int i = 0; i < entries.size(); i++) {
            if (i == index) {
                sections.put(tag, section);
            }
            sections.put(entries.get(i).getKey(), entries.get(i).getValue());
        }
        if (!sections.containsKey(tag)) {
            sections.put(tag, section);
        }
        register(section);
    }

    /**
     * Each section gets two view types here, header and item; the library reserves six per
     * section, adding footer and the loading, failed and empty states.
     */
    private void register(Section section) {
        headerTypes.put(section, nextType);
        typeSections.put(nextType++, section);
        typeSections.put(nextType++, section);
    }

    public void removeAllSections() {
        sections.clear();
        headerTypes.clear();
        typeSections.clear();
    }

    public SectionAdapter getAdapterForSection(String tag) {
        Section section = sections.get(tag);
        if (section == null) {
            throw new IllegalArgumentException("No section with tag " + tag);
        }
        return new SectionAdapter(this, section);
    }

    int positionOf(Section section) {
        int position = 0;
        for (Section s : sections.values()) {
            if (s == section) {
                return position;
            }
            position += s.getSectionItemsTotal();
        }
        throw new IllegalArgumentException("Section is not in this adapter");
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Every section is counted here; the library leaves out sections whose visibility is
        // turned off.
        for (Section s : sections.values()) {
            count += s.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (Section s : sections.values()) {
            int size = s.getSectionItemsTotal();
            if (position < start + size) {
                int headerType = headerTypes.get(s);
                return s.hasHeader() && position == start ? headerType : headerType + 1;
            }
            start += size;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Section section = typeSections.get(viewType);
        boolean header = headerTypes.get(section) == viewType;
        int layout = header ? section.parameters.headerResourceId : section.parameters.itemResourceId;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (Section s : sections.values()) {
            int size = s.getSectionItemsTotal();
            if (position < start + size) {
                int offset = position - start;
                // Footers and the loading, failed and empty states are never bound in this stub,
                // unlike the library, which binds them as well.
                if (s.hasHeader()) {
                    if (offset == 0) {
                        s.onBindHeaderViewHolder(holder);
                        return;
                    }
                    offset--;
                }
                s.onBindItemViewHolder(holder, offset);
                return;
            }
            start += size;
        }
    }
}
