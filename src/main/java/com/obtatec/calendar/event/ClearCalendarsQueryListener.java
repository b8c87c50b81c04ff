/*
 * Receives event query callbacks for the clear-calendars activity. The event list is ignored, and
 * each loaded cursor is posted to the activity's mHandler inside a CursorHandoffTask, so
 * swapCursor runs on that handler's thread.
 */
package com.obtatec.calendar.event;

import android.database.Cursor;

import com.obtatec.calendar.eventhelper.EventQueryCallback;

import java.util.ArrayList;

class ClearCalendarsQueryListener implements EventQueryCallback {
    final ClearableCalendarsActivity activity;

    ClearCalendarsQueryListener(ClearableCalendarsActivity parent) {
        activity = parent;
    }

    @Override
    public void onQueryCompleted(ArrayList events) {}

    @Override
    public void onCursorLoaded(Cursor cursor) {
        activity.mHandler.post(new CursorHandoffTask(this, cursor));
    }

}
