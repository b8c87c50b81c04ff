package com.obtatec.calendar.event;

import android.text.format.Time;

import com.android.calendar.Utils;

/**
 * Runs when the calendar's zone setting changes: the agenda takes the new zone and redraws its
 * rows. Passing itself again keeps it registered.
 */
class RefreshRunnable implements Runnable {
    final AgendaActivity activity;

    RefreshRunnable(AgendaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Passing this runnable keeps it registered, so it runs again on the next zone change.
        activity.timeZone = Utils.getTimeZone(activity, this);
        activity.time = new Time(activity.timeZone);
        if (activity.adapter != null) {
            // Rows are redrawn in place with the new zone; nothing is queried again.
            activity.adapter.notifyDataSetChanged();
        }
    }
}
