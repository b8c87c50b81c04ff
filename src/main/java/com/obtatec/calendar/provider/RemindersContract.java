package com.obtatec.calendar.provider;

import android.net.Uri;

/**
 * The reminders table: minutes before an event's start, one row per reminder.
 */
public final class RemindersContract {
    /**
     * Shares the events contract's authority, so this table is served by the same content
     * provider.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + EventsContract.AUTHORITY + "/reminders");

    public static final String EVENT_ID = "event_id";
    public static final String MINUTES = "minutes";
    public static final String METHOD = "method";

    private RemindersContract() {
    }
}
