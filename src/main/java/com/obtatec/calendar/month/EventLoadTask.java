/*
 * Runnable handed to the month event loader: it logs the per-day event lists, then gives them to
 * the page's adapter. The lists are keyed by the Julian day of the Time it was built with, so
 * index 0 is that day.
 */
package com.obtatec.calendar.month;

import android.text.format.Time;

import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.framework.log.Logger;

import java.util.ArrayList;

class EventLoadTask implements Runnable {
    final GNMonthEventPage page;
    final ArrayList events;
    final Time time;

    EventLoadTask(GNMonthEventPage page, ArrayList events, Time time) {
        this.page = page;
        this.events = events;
        this.time = time;
    }

    public void run() {
        Logger.log("GNMonthEventPage", "loadOtherEvents:"+events);
        int julianDay = Time.getJulianDay(TimeUtils
                .toAllDayMillis(time,true), time.gmtoff);
        page.eventsAdapter.setEvents(julianDay, events);
    }
}
