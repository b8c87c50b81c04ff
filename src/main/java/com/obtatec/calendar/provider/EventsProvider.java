/*
 * Stores events, reminders and calendars in one SQLite database and serves them through the URIs
 * that sMatcher knows. Plain table reads and writes go straight to SQLite. Instance queries load
 * the matching events inside one read transaction and expand each through RecurrenceExpander into
 * rows shaped like EventsContract.INSTANCE_COLUMNS. Those rows are then sorted, paged and
 * projected into a MatrixCursor. Inserting or deleting reminders recomputes the owning event's
 * hasAlarm, and deleting events also deletes their exceptions and reminders. Each successful
 * change notifies EventsContract.CONTENT_URI, except inside applyBatch, where a thread-local flag
 * holds the notices back until the batch commits.
 */
package com.obtatec.calendar.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;

import com.obtatec.framework.log.Logger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The app's event store (SQLite): events, reminders and calendars, plus instance queries that
 * expand recurring events (solar and lunar) into one row per instance. A local calendar exists
 * from the first start. Every change notifies EventsContract.CONTENT_URI.
 */
public class EventsProvider extends ContentProvider {
    private static final String TAG = "EventsProvider";

    /** Base URI of the store; "events/<id>" under it names one event. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + EventsContract.AUTHORITY + "/");

    private static final String DATABASE_NAME = "events.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_EVENTS = "events";
    private static final String TABLE_REMINDERS = "reminders";
    private static final String TABLE_CALENDARS = "calendars";
    /**
     * A fixed 86,400,000 ms day with no daylight-saving adjustment. It is used for duration days
     * and weeks and for the query window.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Codes returned by sMatcher. query, insert, update, delete and getType all switch on them.
     */
    private static final int EVENTS = 1;
    private static final int EVENT_ID = 2;
    private static final int REMINDERS = 3;
    private static final int CALENDARS = 4;
    private static final int INSTANCES_WHEN = 5;
    private static final int INSTANCES_BY_DAY = 6;

    /**
     * NO_MATCH (-1) comes back for any URI not added below, and that lands in each switch's
     * default case.
     */
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = EventsContract.AUTHORITY;
        sMatcher.addURI(a, "events", EVENTS);
        sMatcher.addURI(a, "events/#", EVENT_ID);
        sMatcher.addURI(a, "reminders", REMINDERS);
        sMatcher.addURI(a, "calendars", CALENDARS);
        // The # wildcards match digits only, so both range ends must be plain non-negative
        // numbers; queryInstances reads them from path segments 2 and 3.
        sMatcher.addURI(a, "instances/when/#/#", INSTANCES_WHEN);
        sMatcher.addURI(a, "instances/whenbyday/#/#", INSTANCES_BY_DAY);
    }

    /**
     * Created in onCreate; the database file itself opens on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private DatabaseHelper mHelper;
    /** Set while applyBatch runs, so the batch notifies once at its end. */
    private final ThreadLocal<Boolean> mInBatch = new ThreadLocal<Boolean>();

    /**
     * Builds the schema on first open. original_id defaults to -1, which marks a row as an
     * ordinary event rather than an exception; queryInstances and deleteEvents both test for that
     * value.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " account_name TEXT, account_type TEXT, ownerAccount TEXT,"
                    + " calendar_displayName TEXT, calendar_color INTEGER,"
                    + " sync_events INTEGER NOT NULL DEFAULT 1, visible INTEGER NOT NULL DEFAULT 1)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " calendar_id INTEGER NOT NULL, title TEXT, description TEXT, eventLocation TEXT,"
                    + " eventColor INTEGER, allDay INTEGER NOT NULL DEFAULT 0,"
                    + " hasAlarm INTEGER NOT NULL DEFAULT 0, dtstart INTEGER, dtend INTEGER,"
                    + " duration TEXT, eventTimezone TEXT, rrule TEXT,"
                    + " original_id INTEGER NOT NULL DEFAULT -1, originalInstanceTime INTEGER,"
                    + " eventStatus INTEGER NOT NULL DEFAULT 1, isLunar INTEGER NOT NULL DEFAULT 0,"
                    + " eventType INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " event_id INTEGER NOT NULL, minutes INTEGER NOT NULL DEFAULT -1,"
                    + " method INTEGER NOT NULL DEFAULT 1)");
            // Indexes for reads by calendar and for the per-event reminder lookups in
            // updateHasAlarm and deleteEvents.
            db.execSQL("CREATE INDEX events_calendar ON events (calendar_id)");
            db.execSQL("CREATE INDEX reminders_event ON reminders (event_id)");

            // Seeds the one calendar a new database starts with; as the first row of an
            // AUTOINCREMENT table it gets id 1.
            ContentValues local = new ContentValues();
            local.put(EventsContract.ACCOUNT_NAME, "Local");
            local.put(EventsContract.ACCOUNT_TYPE, EventsContract.ACCOUNT_TYPE_LOCAL);
            local.put(EventsContract.OWNER_ACCOUNT, "local");
            local.put(EventsContract.CALENDAR_DISPLAY_NAME, "Local");
            local.put(EventsContract.CALENDAR_COLOR, 0xff4a90e2);
            local.put(EventsContract.SYNC_EVENTS, 1);
            local.put(EventsContract.VISIBLE, 1);
            db.insert(TABLE_CALENDARS, null, local);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Opening the database is left to the first call that needs it.
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Collections get dir types and a single event gets an item type. An unmatched URI gives
        // null here, while the other entry points throw.
        switch (sMatcher.match(uri)) {
            case EVENTS:
                return "vnd.android.cursor.dir/event";
            case EVENT_ID:
                return "vnd.android.cursor.item/event";
            case REMINDERS:
                return "vnd.android.cursor.dir/reminder";
            case CALENDARS:
                return "vnd.android.cursor.dir/calendar";
            case INSTANCES_WHEN:
            case INSTANCES_BY_DAY:
                return "vnd.android.cursor.dir/instance";
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        // Table URIs pass the caller's projection, selection and sort straight to SQLite. Both
        // instance URIs go to queryInstances, with byDay choosing between millis and Julian days.
        // events/<id> has no case here, so it throws like any unknown URI.
        switch (sMatcher.match(uri)) {
            case EVENTS:
                return db.query(TABLE_EVENTS, projection, selection, selectionArgs, null, null, sortOrder);
            case REMINDERS:
                return db.query(TABLE_REMINDERS, projection, selection, selectionArgs, null, null, sortOrder);
            case CALENDARS:
                return db.query(TABLE_CALENDARS, projection, selection, selectionArgs, null, null, sortOrder);
            case INSTANCES_WHEN:
                return queryInstances(db, uri, projection, selection, selectionArgs, sortOrder, false);
            case INSTANCES_BY_DAY:
                return queryInstances(db, uri, projection, selection, selectionArgs, sortOrder, true);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        long id;
        Uri base;
        switch (sMatcher.match(uri)) {
            case EVENTS:
                // Copies the values so that adding the default zone leaves the caller's object
                // unchanged. An event saved without a zone gets the device zone's ID at insert
                // time.
                ContentValues v = new ContentValues(values);
                if (!v.containsKey(EventsContract.EVENT_TIMEZONE)) {
                    v.put(EventsContract.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                }
                id = db.insert(TABLE_EVENTS, null, v);
                base = EventsContract.CONTENT_URI;
                break;
            case REMINDERS:
                id = db.insert(TABLE_REMINDERS, null, values);
                // hasAlarm is recomputed only after a successful insert (db.insert returns -1 on
                // failure) and only when the reminder names its event.
                if (id >= 0 && values.getAsLong(RemindersContract.EVENT_ID) != null) {
                    updateHasAlarm(db, values.getAsLong(RemindersContract.EVENT_ID));
                }
                base = RemindersContract.CONTENT_URI;
                break;
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        // A failed insert returns null and sends no notice.
        if (id < 0) {
            return null;
        }
        notifyEventsChanged();
        return ContentUris.withAppendedId(base, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count;
        switch (sMatcher.match(uri)) {
            case EVENTS:
                count = db.update(TABLE_EVENTS, values, selection, selectionArgs);
                break;
            case EVENT_ID:
                // events/<id> narrows the caller's selection to that id. withId builds both the
                // combined clause and its arguments.
                count = db.update(TABLE_EVENTS, values, withId(selection), withId(selectionArgs, uri));
                break;
            default:
                throw new IllegalArgumentException("Cannot update " + uri);
        }
        // Nothing is notified when no row changed.
        if (count > 0) {
            notifyEventsChanged();
        }
        return count;
    }

    /**
     * Deleting events also deletes their reminders and their exceptions (rows whose original_id
     * names them).
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count;
        switch (sMatcher.match(uri)) {
            case EVENTS:
                count = deleteEvents(db, selection, selectionArgs);
                break;
            case EVENT_ID:
                count = deleteEvents(db, withId(selection), withId(selectionArgs, uri));
                break;
            case REMINDERS: {
                // The event ids are read before the delete, because afterwards the reminder rows
                // that named them are gone. The HashSet drops duplicates, so each event's hasAlarm
                // is recomputed once.
                List<Long> eventIds = longColumn(db, TABLE_REMINDERS, RemindersContract.EVENT_ID,
                        selection, selectionArgs);
                count = db.delete(TABLE_REMINDERS, selection, selectionArgs);
                for (Long eventId : new HashSet<Long>(eventIds)) {
                    updateHasAlarm(db, eventId);
                }
                break;
            }
            default:
                throw new IllegalArgumentException("Cannot delete " + uri);
        }
        if (count > 0) {
            notifyEventsChanged();
        }
        return count;
    }

    /** Runs the whole batch in one transaction and notifies once. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // The flag is per thread. super.applyBatch runs each operation's insert, update or delete
        // on this same thread, so their notifyEventsChanged calls return early.
        mInBatch.set(Boolean.TRUE);
        ContentProviderResult[] results;
        // Covers the nested transactions of deleteEvents as well. If any operation throws,
        // endTransaction rolls back the whole batch.
        db.beginTransaction();
        try {
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Cleared in finally so a failed batch cannot leave later calls on this thread
            // silenced. When the batch throws, the notice below is never reached.
            mInBatch.set(Boolean.FALSE);
        }
        notifyEventsChanged();
        return results;
    }

    /**
     * Collects the matching ids first. Then, for each id, it deletes in this order: the
     * exceptions' reminders, the exceptions, the event's own reminders, the event. The exceptions'
     * reminders must go first, because once the exception rows are deleted their ids can no longer
     * be looked up. The result counts matched events only, not the exceptions or reminders removed
     * with them. No match returns 0 without opening a transaction.
     */
    private int deleteEvents(SQLiteDatabase db, String selection, String[] selectionArgs) {
        List<Long> ids = longColumn(db, TABLE_EVENTS, EventsContract._ID, selection, selectionArgs);
        if (ids.isEmpty()) {
            return 0;
        }
        db.beginTransaction();
        try {
            for (Long id : ids) {
                String[] arg = new String[] { String.valueOf(id) };
                List<Long> exceptions = longColumn(db, TABLE_EVENTS, EventsContract._ID,
                        "original_id=?", arg);
                for (Long exception : exceptions) {
                    db.delete(TABLE_REMINDERS, "event_id=?", new String[] { String.valueOf(exception) });
                }
                db.delete(TABLE_EVENTS, "original_id=?", arg);
                db.delete(TABLE_REMINDERS, "event_id=?", arg);
                db.delete(TABLE_EVENTS, "_id=?", arg);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return ids.size();
    }

    /**
     * Reads the column as a long from each matching row, in query order. The cursor is closed even
     * if reading throws.
     */
    private static List<Long> longColumn(SQLiteDatabase db, String table, String column,
            String selection, String[] selectionArgs) {
        List<Long> values = new ArrayList<Long>();
        Cursor c = db.query(table, new String[] { column }, selection, selectionArgs, null, null, null);
        try {
            while (c.moveToNext()) {
                values.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return values;
    }

    /**
     * Derives hasAlarm from a count of remaining reminders (1 if any, else 0) rather than from the
     * change just made, so calling it again gives the same result.
     */
    private static void updateHasAlarm(SQLiteDatabase db, long eventId) {
        db.execSQL("UPDATE events SET hasAlarm = (SELECT COUNT(*) > 0 FROM reminders WHERE event_id = ?)"
                + " WHERE _id = ?", new Object[] { eventId, eventId });
    }

    /**
     * Skipped inside applyBatch, which sends its own single notice. getContext can be null, and
     * then nothing is sent.
     */
    private void notifyEventsChanged() {
        if (Boolean.TRUE.equals(mInBatch.get())) {
            return;
        }
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(EventsContract.CONTENT_URI, null);
        }
    }

    /**
     * Example: the selection "title=?" becomes "_id=? AND (title=?)". The parentheses keep an OR
     * in the caller's clause under the id test.
     */
    private static String withId(String selection) {
        return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    /**
     * The id from the URI's last segment goes first, matching the _id=? that withId(String) puts
     * first. Example: events/42 with args {"x"} gives {"42", "x"}.
     */
    private static String[] withId(String[] selectionArgs, Uri uri) {
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = uri.getLastPathSegment();
        for (int i = 0; i < n; i++) {
            args[i + 1] = selectionArgs[i];
        }
        return args;
    }

    /**
     * One row per instance (EventsContract.INSTANCE_COLUMNS) of the events matching the selection
     * that overlap the range: millis for instances/when, Julian days for instances/whenbyday, both
     * inclusive. Sorted by begin (descending when sortOrder says DESC), then limit/offset applied.
     * Exceptions replace the instance they name; canceled ones hide it.
     */
    private Cursor queryInstances(SQLiteDatabase db, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, boolean byDay) {
        List<String> segments = uri.getPathSegments();
        // The path segments are [instances, when or whenbyday, begin, end], and the matcher has
        // already checked that both ends are digits.
        final long rangeBegin = Long.parseLong(segments.get(2));
        final long rangeEnd = Long.parseLong(segments.get(3));
        final int limit = intParam(uri, EventsContract.PARAM_LIMIT, -1);
        // A negative offset is treated as 0. A missing or unreadable limit is -1, meaning no
        // limit.
        final int offset = Math.max(0, intParam(uri, EventsContract.PARAM_OFFSET, 0));
        // Any sortOrder containing DESC, in any case, reverses the order; nothing else in
        // sortOrder is used.
        final boolean descending = sortOrder != null && sortOrder.toUpperCase().contains("DESC");
        // The most instances any one event may contribute, which is enough to fill the page.
        // Example: offset 10 and limit 5 give cap 15, and the page is rows 10 to 14 of the sorted
        // list.
        final int cap = limit < 0 ? Integer.MAX_VALUE : offset + limit;
        // Read once so every instance in this query is placed with the same local zone.
        final TimeZone localZone = TimeZone.getDefault();

        // Latest instant an instance may start at and still be in range.
        long windowEnd = byDay ? (rangeEnd - Time.EPOCH_JULIAN_DAY + 2) * DAY_MILLIS : rangeEnd + DAY_MILLIS;

        // Maps calendar id to {ownerAccount, displayName}, which fill columns 20 and 14. An event
        // whose calendar is missing gets nulls there.
        Map<Long, String[]> calendars = new HashMap<Long, String[]>();
        Cursor c = db.query(TABLE_CALENDARS, new String[] { EventsContract._ID,
                EventsContract.OWNER_ACCOUNT, EventsContract.CALENDAR_DISPLAY_NAME }, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                calendars.put(c.getLong(0), new String[] { c.getString(1), c.getString(2) });
            }
        } finally {
            c.close();
        }

        // Rows from all events, left unsorted until every event has been expanded.
        List<Object[]> rows = new ArrayList<Object[]>();
        // Both reads in one transaction, so a save committing between them can't show an
        // instance and the exception that replaces it.
        db.beginTransactionNonExclusive();
        try {
            // Instances replaced by exceptions, keyed "<original id>:<original instance time>".
            Set<String> replaced = new HashSet<String>();
            // Every exception row is counted, canceled or not. A canceled exception therefore
            // still hides the instance it names while producing no row of its own.
            c = db.query(TABLE_EVENTS, new String[] { EventsContract.ORIGINAL_ID,
                    EventsContract.ORIGINAL_INSTANCE_TIME }, "original_id != -1", null, null, null, null);
            try {
                while (c.moveToNext()) {
                    replaced.add(c.getLong(0) + ":" + c.getLong(1));
                }
            } finally {
                c.close();
            }

            String where = "dtstart <= ?";
            // The caller's clause is parenthesized so an OR inside it stays under the dtstart
            // test.
            if (!TextUtils.isEmpty(selection)) {
                where = where + " AND (" + selection + ")";
            }
            int n = selectionArgs == null ? 0 : selectionArgs.length;
            String[] args = new String[n + 1];
            // windowEnd fills the first placeholder, then the caller's args follow in order. For
            // whenbyday it is midnight UTC two days past the end day: an end day of
            // Time.EPOCH_JULIAN_DAY (2440588) gives 2 × 86,400,000 = 172,800,000 ms. For when it
            // is rangeEnd plus one day.
            args[0] = String.valueOf(windowEnd);
            for (int i = 0; i < n; i++) {
                args[i + 1] = selectionArgs[i];
            }

            // All columns are fetched, so that addInstances can find each one by name.
            c = db.query(TABLE_EVENTS, null, where, args, null, null, null);
            try {
                while (c.moveToNext()) {
                    addInstances(c, calendars, replaced, rangeBegin, rangeEnd, byDay, windowEnd, cap,
                            descending, localZone, rows);
                }
            } finally {
                c.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Orders by begin (index 12) and breaks ties by event id (index 0), so rows with equal
        // begins always come out in the same order. DESC reverses both keys.
        Collections.sort(rows, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                long x = (Long) a[12];
                long y = (Long) b[12];
                if (x == y) {
                    x = (Long) a[0];
                    y = (Long) b[0];
                }
                int r = x < y ? -1 : (x == y ? 0 : 1);
                return descending ? -r : r;
            }
        });

        // A null projection returns every instance column. A requested name that is not in
        // INSTANCE_COLUMNS maps to -1 and comes out as null rather than failing.
        String[] columns = projection != null ? projection : EventsContract.INSTANCE_COLUMNS;
        int[] map = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
            map[i] = indexOf(EventsContract.INSTANCE_COLUMNS, columns[i]);
        }
        MatrixCursor result = new MatrixCursor(columns);
        // Computed as a long so that offset + limit cannot overflow an int. An offset past the
        // last row yields an empty cursor.
        int end = (int) Math.min((long) rows.size(), limit < 0 ? Long.MAX_VALUE : (long) offset + limit);
        for (int i = offset; i < end; i++) {
            Object[] row = rows.get(i);
            Object[] out = new Object[columns.length];
            for (int j = 0; j < columns.length; j++) {
                out[j] = map[j] >= 0 ? row[map[j]] : null;
            }
            result.addRow(out);
        }
        return result;
    }

    /**
     * Expands one event row into instance rows appended to rows. Each row starts from a template
     * of the event's fixed columns. The sink fills in begin, end and the start and end Julian days
     * for each instance, skips instances that an exception replaces or that miss the range, and
     * keeps at most cap of them.
     */
    private void addInstances(Cursor c, Map<Long, String[]> calendars, Set<String> replaced,
            long rangeBegin, long rangeEnd, boolean byDay, long windowEnd, final int cap,
            boolean descending, TimeZone localZone, List<Object[]> rows) {
        final long id = c.getLong(c.getColumnIndexOrThrow(EventsContract._ID));
        int status = c.getInt(c.getColumnIndexOrThrow(EventsContract.STATUS));
        // A canceled event or exception contributes nothing.
        if (status == EventsContract.STATUS_CANCELED) {
            return;
        }
        final long dtstart = c.getLong(c.getColumnIndexOrThrow(EventsContract.DTSTART));
        int dtendIndex = c.getColumnIndexOrThrow(EventsContract.DTEND);
        String duration = c.getString(c.getColumnIndexOrThrow(EventsContract.DURATION));
        // The length comes from dtend when it is set, else from the duration text. A negative span
        // is clamped to 0, so end never comes before begin.
        long length = !c.isNull(dtendIndex) ? c.getLong(dtendIndex) - dtstart : parseDuration(duration);
        if (length < 0) {
            length = 0;
        }
        final boolean allDay = c.getInt(c.getColumnIndexOrThrow(EventsContract.ALL_DAY)) != 0;
        boolean lunar = c.getInt(c.getColumnIndexOrThrow(EventsContract.IS_LUNAR)) != 0;
        String rrule = c.getString(c.getColumnIndexOrThrow(EventsContract.RRULE));
        String tzId = c.getString(c.getColumnIndexOrThrow(EventsContract.EVENT_TIMEZONE));
        // All-day events are expanded in UTC. A timed event with no stored zone uses the device
        // zone.
        TimeZone eventZone = allDay ? TimeZone.getTimeZone("UTC")
                : (TextUtils.isEmpty(tzId) ? localZone : TimeZone.getTimeZone(tzId));
        long calendarId = c.getLong(c.getColumnIndexOrThrow(EventsContract.CALENDAR_ID));
        String[] calendar = calendars.get(calendarId);

        // Indexes follow EventsContract.INSTANCE_COLUMNS. Indexes 12, 17, 21 and 22 stay empty
        // here and are set for each instance.
        final Object[] template = new Object[EventsContract.INSTANCE_COLUMNS.length];
        template[0] = id;
        template[1] = c.getString(c.getColumnIndexOrThrow(EventsContract.TITLE));
        template[2] = c.getString(c.getColumnIndexOrThrow(EventsContract.DESCRIPTION));
        int colorIndex = c.getColumnIndexOrThrow(EventsContract.EVENT_COLOR);
        template[3] = c.isNull(colorIndex) ? null : c.getInt(colorIndex);
        template[4] = allDay ? 1 : 0;
        template[5] = c.getInt(c.getColumnIndexOrThrow(EventsContract.HAS_ALARM));
        template[6] = calendarId;
        template[7] = dtstart;
        template[8] = c.isNull(dtendIndex) ? null : c.getLong(dtendIndex);
        template[9] = duration;
        template[10] = tzId;
        template[11] = rrule;
        int originalTimeIndex = c.getColumnIndexOrThrow(EventsContract.ORIGINAL_INSTANCE_TIME);
        template[13] = c.isNull(originalTimeIndex) ? null : c.getLong(originalTimeIndex);
        template[14] = calendar == null ? null : calendar[1];
        template[15] = c.getLong(c.getColumnIndexOrThrow(EventsContract.ORIGINAL_ID));
        template[16] = status;
        template[18] = c.getString(c.getColumnIndexOrThrow(EventsContract.EVENT_LOCATION));
        // Column 19, event_calendar_id, repeats the calendar id.
        template[19] = calendarId;
        template[20] = calendar == null ? null : calendar[0];
        template[23] = lunar ? 1 : 0;
        template[24] = c.getInt(c.getColumnIndexOrThrow(EventsContract.EVENT_TYPE));

        final long instanceLength = length;
        // Holds only this event's instances, which are merged into rows after expansion.
        final ArrayDeque<Object[]> found = new ArrayDeque<Object[]>();
        // Final copies that the anonymous sink below can read.
        final long fBegin = rangeBegin;
        final long fEnd = rangeEnd;
        final boolean fByDay = byDay;
        final boolean fDescending = descending;
        final Set<String> fReplaced = replaced;
        final TimeZone fLocal = localZone;
        try {
            // onInstance returns true to go on. It returns false only when an ascending query has
            // already collected cap instances of this event.
            RecurrenceExpander.expand(dtstart, rrule, lunar, eventZone, windowEnd,
                    new RecurrenceExpander.InstanceSink() {
                        @Override
                        public boolean onInstance(long begin) {
                            // An instance is replaced only when the exception's
                            // originalInstanceTime equals this begin exactly, in millis.
                            if (fReplaced.contains(id + ":" + begin)) {
                                return true;
                            }
                            long end = begin + instanceLength;
                            // Julian days use the local offset at that instant, in the seconds
                            // that Time.getJulianDay takes. All-day instances use offset 0,
                            // because their UTC date is their day.
                            int dayOffset = allDay ? 0 : fLocal.getOffset(begin) / 1000;
                            int startDay = Time.getJulianDay(begin, dayOffset);
                            // An end exactly at midnight belongs to the day before. Example: an
                            // all-day instance from day D 00:00 UTC to D+1 00:00 gives last = D
                            // 23:59:59.999 and endDay D. A zero-length instance keeps end as is.
                            long last = end > begin ? end - 1 : end;
                            int endDay = Time.getJulianDay(last, allDay ? 0 : fLocal.getOffset(last) / 1000);
                            boolean inRange;
                            if (fByDay) {
                                // Any overlap of the instance's day span with the requested days
                                // counts.
                                inRange = startDay <= fEnd && endDay >= fBegin;
                            } else if (allDay) {
                                // All-day times are UTC dates: compare them as local dates.
                                long localBegin = begin - fLocal.getOffset(begin);
                                // Example with the device at UTC+8: a UTC midnight minus 8 hours
                                // is the instant of local midnight on that same date. That instant
                                // is then compared with the millis range.
                                long localEnd = end - fLocal.getOffset(end);
                                inRange = localBegin <= fEnd && localEnd >= fBegin;
                            } else {
                                // Both ends are inclusive, so an instance that ends exactly at
                                // rangeBegin still counts.
                                inRange = begin <= fEnd && end >= fBegin;
                            }
                            if (!inRange) {
                                return true;
                            }
                            // clone copies only the array; the boxed values it shares cannot
                            // change.
                            Object[] row = template.clone();
                            row[12] = begin;
                            row[17] = end;
                            row[21] = startDay;
                            row[22] = endDay;
                            found.addLast(row);
                            // Ascending keeps this event's first cap instances and stops, because
                            // later ones sort after them. Descending drops the earliest, so the
                            // latest cap remain. Example with cap 2, descending, begins 1, 2, 3: 1
                            // is dropped, leaving 2 and 3.
                            if (found.size() > cap) {
                                if (!fDescending) {
                                    found.removeLast();
                                    return false;
                                }
                                found.removeFirst();
                            }
                            return true;
                        }
                    });
        } catch (RuntimeException e) {
            // A failing expansion is logged, and the instances found before the failure are still
            // kept.
            Logger.error(TAG, "expand event " + id, e);
        }
        rows.addAll(found);
    }

    /** "P<n>S", "P<n>D", "P<n>W" or "PT<n>H/M/S" style durations, in millis; 0 if unreadable. */
    private static long parseDuration(String duration) {
        // Example: for "PT1H30M", P and T reset the number, 1 H adds 3,600,000, and 30 M adds
        // 1,800,000, for a total of 5,400,000. Digits after the last letter are dropped, and M
        // always means minutes.
        if (TextUtils.isEmpty(duration)) {
            return 0;
        }
        long total = 0;
        long number = 0;
        for (char ch : duration.toUpperCase().toCharArray()) {
            if (ch >= '0' && ch <= '9') {
                number = number * 10 + (ch - '0');
                continue;
            }
            switch (ch) {
                case 'W': total += number * 7 * DAY_MILLIS; break;
                case 'D': total += number * DAY_MILLIS; break;
                case 'H': total += number * 60 * 60 * 1000; break;
                case 'M': total += number * 60 * 1000; break;
                case 'S': total += number * 1000; break;
                default: break;
            }
            number = 0;
        }
        return total;
    }

    private static int intParam(Uri uri, String name, int defaultValue) {
        String value = uri.getQueryParameter(name);
        // A missing, empty or non-integer value gives the default.
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Linear scan that returns -1 when the name is absent; queryInstances calls it once per
     * projected column.
     */
    private static int indexOf(String[] columns, String name) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
