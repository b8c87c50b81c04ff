package com.obtatec.calendar.provider;

import android.net.Uri;

/**
 * Names of the app's event store: the events table, the calendars table and the instance queries
 * that expand recurring events. Changes to any of them notify CONTENT_URI.
 */
public final class EventsContract {
    /** Authority of EventsProvider, also used for applyBatch. */
    public static final String AUTHORITY = "com.obtatec.calendar.events";

    /**
     * Observers register here: EventsProvider notifies this URI for every change, reminders
     * included.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/events");
    public static final Uri CALENDARS_URI = Uri.parse("content://" + AUTHORITY + "/calendars");
    /** instances/when/<begin millis>/<end millis>, both ends inclusive. */
    public static final Uri INSTANCES_URI = Uri.parse("content://" + AUTHORITY + "/instances/when");
    /** instances/whenbyday/<start Julian day>/<end Julian day>, both ends inclusive. */
    public static final Uri INSTANCES_BY_DAY_URI = Uri.parse("content://" + AUTHORITY + "/instances/whenbyday");
    /** Query parameters of the instance queries. */
    public static final String PARAM_LIMIT = "limit";
    public static final String PARAM_OFFSET = "offset";

    // events
    public static final String _ID = "_id";
    public static final String CALENDAR_ID = "calendar_id";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String EVENT_LOCATION = "eventLocation";
    public static final String EVENT_COLOR = "eventColor";
    public static final String ALL_DAY = "allDay";
    public static final String HAS_ALARM = "hasAlarm";
    public static final String DTSTART = "dtstart";
    public static final String DTEND = "dtend";
    public static final String DURATION = "duration";
    public static final String EVENT_TIMEZONE = "eventTimezone";
    public static final String RRULE = "rrule";
    public static final String ORIGINAL_ID = "original_id";
    public static final String ORIGINAL_INSTANCE_TIME = "originalInstanceTime";
    /** 0 tentative, 1 confirmed, 2 canceled (a canceled exception hides its instance). */
    public static final String STATUS = "eventStatus";
    public static final String IS_LUNAR = "isLunar";
    public static final String EVENT_TYPE = "eventType";

    /**
     * Canceled events yield no instances; a canceled exception also hides the instance it names.
     */
    public static final int STATUS_CANCELED = 2;

    // instance rows
    public static final String BEGIN = "begin";
    public static final String END = "end";
    public static final String START_DAY = "startDay";
    public static final String END_DAY = "endDay";

    // calendars
    public static final String ACCOUNT_NAME = "account_name";
    public static final String ACCOUNT_TYPE = "account_type";
    public static final String OWNER_ACCOUNT = "ownerAccount";
    public static final String CALENDAR_DISPLAY_NAME = "calendar_displayName";
    public static final String CALENDAR_COLOR = "calendar_color";
    public static final String SYNC_EVENTS = "sync_events";
    public static final String VISIBLE = "visible";

    /**
     * Account type of the calendar EventsProvider creates when the database is made.
     */
    public static final String ACCOUNT_TYPE_LOCAL = "LOCAL";

    /**
     * Columns of an instance row, in the order AsyncQueryServiceHelper reads them by index;
     * CalendarEventBinder reads the last two and eventColor by name.
     */
    public static final String[] INSTANCE_COLUMNS = new String[] {
            _ID, // 0
            TITLE, // 1
            DESCRIPTION, // 2
            EVENT_COLOR, // 3
            ALL_DAY, // 4
            HAS_ALARM, // 5
            CALENDAR_ID, // 6
            DTSTART, // 7
            DTEND, // 8
            DURATION, // 9
            EVENT_TIMEZONE, // 10
            RRULE, // 11
            BEGIN, // 12
            ORIGINAL_INSTANCE_TIME, // 13
            CALENDAR_DISPLAY_NAME, // 14
            ORIGINAL_ID, // 15
            STATUS, // 16
            END, // 17
            EVENT_LOCATION, // 18
            "event_calendar_id", // 19
            OWNER_ACCOUNT, // 20
            START_DAY, // 21
            END_DAY, // 22
            IS_LUNAR, // 23
            EVENT_TYPE, // 24
    };

    public static final String[] CALENDAR_COLUMNS = new String[] {
            _ID, ACCOUNT_NAME, ACCOUNT_TYPE, OWNER_ACCOUNT, CALENDAR_DISPLAY_NAME,
            CALENDAR_COLOR, SYNC_EVENTS, VISIBLE,
    };

    private EventsContract() {
    }
}
