package com.example.sectionedlistview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows the rows of a wrapped adapter with a header row before the first row of each section.
 * Header rows use the given layout, with the title in the given TextView, and are not clickable.
 */
public class SectionedListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private BaseAdapter baseAdapter;
    private int headerLayout;
    private int headerTextId;
    /**
     * Keyed by the list position of each header row.
     */
    private SparseArray<Section> sections = new SparseArray<>();

    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    public SectionedListAdapter(Context context, BaseAdapter baseAdapter, int headerLayout, int headerTextId) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.baseAdapter = baseAdapter;
        this.headerLayout = headerLayout;
        this.headerTextId = headerTextId;
    }

    /**
     * The sections come in the order of their first positions; each header moves the rows after
     * it down by one.
     */
    public void setSections(Section[] newSections) {
        sections.clear();
        for (int i = 0; i < newSections.length; i++) {
            // The i-th header sits i rows below its first row. Example: first positions 0 and 3
            // give headers at 0 and 4, rows 0..2 at 1..3 and row 3 at 5. append expects rising
            // keys, so the input must be sorted.
            newSections[i].sectionedPosition = newSections[i].firstPosition + i;
            sections.append(newSections[i].sectionedPosition, newSections[i]);
        }
        notifyDataSetChanged();
    }

    private boolean isSectionHeaderPosition(int position) {
        return sections.get(position) != null;
    }

    /**
     * The wrapped adapter's position of a row that is not a header.
     */
    private int sectionedPositionToPosition(int sectionedPosition) {
        // Subtracts one for each header at or before the position. This relies on SparseArray
        // keeping its keys sorted. Example: headers at 0 and 4 map position 5 to row 3.
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            offset--;
        }
        return sectionedPosition + offset;
    }

    @Override
    public int getCount() {
        // Rows plus one header per section.
        return baseAdapter.getCount() + sections.size();
    }

    @Override
    public Object getItem(int position) {
        return isSectionHeaderPosition(position) ? sections.get(position)
                : baseAdapter.getItem(sectionedPositionToPosition(position));
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by section index, so they stay apart from
        // wrapped ids that are smaller.
        return isSectionHeaderPosition(position) ? Integer.MAX_VALUE - sections.indexOfKey(position)
                : baseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        return baseAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers take the extra last view type, so the wrapped types must stay within 0 to their
        // count minus one.
        return isSectionHeaderPosition(position) ? getViewTypeCount() - 1
                : baseAdapter.getItemViewType(sectionedPositionToPosition(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because header rows are disabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isSectionHeaderPosition(position) && baseAdapter.isEnabled(sectionedPositionToPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isSectionHeaderPosition(position)) {
            // A recycled view reaching here is always a header, since headers have their own view
            // type.
            if (convertView == null) {
                convertView = inflater.inflate(headerLayout, parent, false);
            }
            ((TextView) convertView.findViewById(headerTextId)).setText(sections.get(position).title);
            return convertView;
        }
        return baseAdapter.getView(sectionedPositionToPosition(position), convertView, parent);
    }
}
