/*
 * Sits between a RecyclerView and a base adapter and merges header rows into the base adapter's
 * positions. sections is keyed by the combined position, so a header is found by a direct lookup,
 * and any other position is turned back into a base position by counting the headers before it.
 * View type 0 is reserved for headers, and every base type is shifted up by one so it can never
 * clash with it.
 */
package com.cysator.pordiez;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

/**
 * Wraps a grid's adapter and puts a header before each section. Headers span the whole grid row.
 * A section's header stands at its first item's position plus the number of headers before it.
 */
public class SectionedGridRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int SECTION_TYPE = 0;

    private final Context context;
    private final int sectionResourceId;
    private final int textResourceId;
    private final RecyclerView.Adapter baseAdapter;
    private final SparseArray<Section> sections = new SparseArray<Section>();

    public SectionedGridRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId,
                                            RecyclerView recyclerView, RecyclerView.Adapter baseAdapter) {
        this.context = context;
        this.sectionResourceId = sectionResourceId;
        this.textResourceId = textResourceId;
        this.baseAdapter = baseAdapter;
        // The RecyclerView must already have a GridLayoutManager. Any other manager makes this
        // cast throw ClassCastException.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The lookup reads sections each time it is called, so a later setSections changes
                // the spans without installing a new lookup.
                return sections.get(position) != null ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        SectionViewHolder(android.view.View view, int textResourceId) {
            super(view);
            title = (TextView) view.findViewById(textResourceId);
        }
    }

    /** Sections with the same first position keep their order. */
    public void setSections(Section[] newSections) {
        sections.clear();
        // The caller's array is sorted in place, and each of its Section objects gets
        // sectionedPosition written, so the caller sees both changes.
        Arrays.sort(newSections, (a, b) -> Integer.compare(a.firstPosition, b.firstPosition));
        for (int i = 0; i < newSections.length; i++) {
            // First positions 0, 0 and 3 give headers at 0, 1 and 5. Base items 0 to 2 then show
            // at 2 to 4, and item 3 shows at 6.
            newSections[i].sectionedPosition = newSections[i].firstPosition + i;
            // The keys rise strictly, because firstPosition never decreases after the sort while i
            // grows. Each append therefore lands at the end.
            sections.append(newSections[i].sectionedPosition, newSections[i]);
        }
        notifyDataSetChanged();
    }

    private int sectionedPositionToPosition(int sectionedPosition) {
        int headersBefore = 0;
        // The scan runs in ascending key order, which SparseArray keeps, and stops at the first
        // header at or after the position. Its cost grows with the number of sections.
        while (headersBefore < sections.size() && sections.valueAt(headersBefore).sectionedPosition < sectionedPosition) {
            headersBefore++;
        }
        return sectionedPosition - headersBefore;
    }

    @Override
    public int getItemViewType(int position) {
        return sections.get(position) != null ? SECTION_TYPE
                : baseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            return new SectionViewHolder(LayoutInflater.from(context).inflate(sectionResourceId, parent, false), textResourceId);
        }
        return baseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (sections.get(position) != null) {
            ((SectionViewHolder) holder).title.setText(sections.get(position).title);
        } else {
            // The base adapter binds using its own position, with the headers taken out.
            baseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemCount() {
        // Every section adds one row, including a section whose first position lies past the last
        // base item.
        return baseAdapter.getItemCount() + sections.size();
    }
}
