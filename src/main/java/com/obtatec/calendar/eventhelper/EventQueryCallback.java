package com.obtatec.calendar.eventhelper;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Receives the result of an AgendaEventQuery call on the main thread. Event queries deliver a list
 * of CalendarEventModel (null when the query failed); calendar and account queries deliver the
 * cursor, which the receiver then owns.
 */
public interface EventQueryCallback {

    /**
     * Delivers the events of an event query; events is null when that query failed.
     */
    void onQueryCompleted(ArrayList events);

    /**
     * Used by calendar and account queries; closing the cursor falls to the receiver.
     */
    void onCursorLoaded(Cursor cursor);
}
