package com.obtatec.calendar.event;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a grid cell: counts it and hands the cell's item to the grid's listener.
 */
class EventTypeClickListener implements AdapterView.OnItemClickListener {
    final ActivitiesGridView grid;

    EventTypeClickListener(final ActivitiesGridView grid) {
        this.grid = grid;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // A position outside displayedItems is ignored, so a stale tap never calls get out of
        // range.
        if ((position >= 0) && (position < grid.displayedItems.size())) {
            final EventTypeItem item = (EventTypeItem) grid.displayedItems.get(position);
            // The tap is counted before it is handed on.
            grid.trackEventClick(item);
            grid.dispatchClick(item);
        }
    }
}
