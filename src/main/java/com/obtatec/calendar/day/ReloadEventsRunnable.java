/*
 * Hands a loaded event list to a page's adapter and shows the page's empty view when the list has
 * no items, hiding it otherwise.
 */
package com.obtatec.calendar.day;

import android.view.View;

import java.util.ArrayList;

import com.obtatec.framework.log.Logger;

class ReloadEventsRunnable implements Runnable {
    final GNDayEventPage page;
    final ArrayList events;

    ReloadEventsRunnable(GNDayEventPage gnDayEventPage, final ArrayList events) {
        page = gnDayEventPage;
        this.events = events;
    }

    @Override
    public void run() {
        Logger.debug("GNMonthEventPage", "reloadEvents-finish");
        page.eventAdapter.setEvents(events);
        // events must be non-null here, since its size is read directly.
        if(events.size()==0) {
        	page.emptyView.setVisibility(View.VISIBLE);
        } else {
        	page.emptyView.setVisibility(View.GONE);
        }
    }
}
