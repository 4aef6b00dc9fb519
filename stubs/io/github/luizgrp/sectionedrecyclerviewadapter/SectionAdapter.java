// Stand-in for SectionedRecyclerViewAdapter v3 (not served): positions of one section inside the adapter.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public class SectionAdapter {

    private final SectionedRecyclerViewAdapter adapter;
    private final Section section;

    SectionAdapter(SectionedRecyclerViewAdapter adapter, Section section) {
        this.adapter = adapter;
        this.section = section;
    }

    /** Adapter position of the section's first row (its header, if it has one). */
    public int getSectionPosition() {
        return adapter.positionOf(section);
    }
}
