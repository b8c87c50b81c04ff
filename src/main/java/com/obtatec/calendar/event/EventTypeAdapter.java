/*
 * Adapts ActivitiesGridView's displayedItems list to grid cells and reads the list live on each
 * call. Each cell's name comes from the event_type_names array, found by matching the item's label
 * against EventType's order.
 */
package com.obtatec.calendar.event;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtatec.calendar.R;
import com.obtatec.calendar.eventhelper.EventType;

/**
 * Cells of ActivitiesGridView: the displayed items' icons with their names.
 */
class EventTypeAdapter extends BaseAdapter {
    final ActivitiesGridView grid;
    private final String[]   names;

    EventTypeAdapter(final ActivitiesGridView grid) {
        this.grid = grid;
        // Loaded once, so later changes to the array need a new adapter.
        this.names = grid.getResources().getStringArray(R.array.event_type_names);
    }

    @Override
    public int getCount() {
        // The list is read live, so the grid shows changes only after the adapter is told of them.
        return grid.displayedItems.size();
    }

    @Override
    public Object getItem(final int position) {
        return grid.displayedItems.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        // A recycled view is reused; a new one is inflated only when none is given.
        if (view == null) {
            view = grid.mInflater.inflate(R.layout.event_type_grid_item, parent, false);
        }
        final EventTypeItem item = (EventTypeItem) getItem(position);
        ((ImageView) view.findViewById(R.id.event_type_icon)).setImageResource(item.getIconId());
        ((TextView) view.findViewById(R.id.event_type_label)).setText(nameOf(item.getLabel()));
        return view;
    }

    /**
     * The shown name of a type label; names follow EventType's order.
     */
    private String nameOf(final String label) {
        final EventType[] types = EventType.values();
        // The loop stops at the shorter of the two, so a short names array is never read past its
        // end.
        for (int i = 0; i < types.length && i < names.length; i++) {
            if (types[i].getLabel().equals(label)) {
                return names[i];
            }
        }
        // A label with no matching type or name is shown as it is.
        return label;
    }
}
