/*
 * On a row click, calls prepare on that row's DayCard with the adapter's context.
 */
package com.obtatec.calendar.day;

import android.view.View;

  class EventItemClickListener implements View.OnClickListener {
     final DayCard item;
     final EventListAdapter adapter;

    EventItemClickListener(EventListAdapter outer,DayCard item) {
        this.item= item;
        this.adapter = outer;
    }

    @Override
    public void onClick(final View v) {
        item.prepare(adapter.mContext);
    }
}
