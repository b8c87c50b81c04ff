/*
 * Carries one loaded cursor and, when run, passes it to swapCursor on the activity reached through
 * the listener's back reference.
 */
package com.obtatec.calendar.event;

import android.database.Cursor;

class CursorHandoffTask implements Runnable {
    final Cursor cursor;
    final ClearCalendarsQueryListener listener;

    CursorHandoffTask(
            ClearCalendarsQueryListener backref, Cursor newCursor) {
        listener = backref;
        cursor = newCursor;
    }

    @Override
    public void run() {
        listener.activity.swapCursor(cursor);
    }

}
