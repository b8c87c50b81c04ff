package com.obtatec.calendar.eventhelper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;

import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.provider.EventsContract;

import java.util.ArrayList;

/**
 * The screens' event queries. Each call queues one operation on AsyncQueryServiceHelper and
 * hands its result to the callback on the main thread: event queries as a CalendarEventModel
 * list (one entry per instance), calendar queries as a cursor.
 */
public class AgendaEventQuery {
    /** Query tokens: 2, 3 and 4 come back as event lists, the others as cursors. */
    static final int TOKEN_CALENDARS = 1;
    static final int TOKEN_EVENTS = 2;
    static final int TOKEN_SEARCH = 3;
    static final int TOKEN_EVENT = 4;
    static final int TOKEN_ACCOUNTS = 6;

    /**
     * All three placeholders get the same escaped pattern. ESCAPE '\' makes the backslash the LIKE
     * escape, so % and _ in the text match literally.
     */
    private static final String SEARCH_WHERE =
            "title LIKE ? ESCAPE '\\' OR description LIKE ? ESCAPE '\\' OR eventLocation LIKE ? ESCAPE '\\'";

    private final Context mContext;

    public AgendaEventQuery(Context context) {
        // The application context is held so queued queries don't keep an activity alive. A
        // context without one is used as it is.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Instances on the days from start to end (both inclusive), sorted by start, one page of
     * limit rows from offset. A page without rows comes back as null: the range has ended.
     */
    public void queryEvents(Time start, Time end, int limit, int offset, EventQueryCallback callback,
            boolean ascending) {
        // The by-day URI selects instances by Julian day numbers, not millis. limit and offset
        // page through them.
        Uri uri = byDayUri(julianDay(start), julianDay(end)).buildUpon()
                .appendQueryParameter(EventsContract.PARAM_LIMIT, String.valueOf(limit))
                .appendQueryParameter(EventsContract.PARAM_OFFSET, String.valueOf(offset))
                .build();
        // Only this query turns an empty page into null, which callers read as the end of the
        // range.
        queueQuery(TOKEN_EVENTS, uri, null, null, null, ascending ? "begin ASC" : "begin DESC",
                new ResultHandler(callback, true));
    }

    /** Instances from 1970 to the end of 2036 whose title, description or place contains the text. */
    public void search(String query, EventQueryCallback callback) {
        // Time.set(day, month, year) takes months from 0, so the range runs from 1 January 1970 to
        // 31 December 2036.
        Time first = new Time();
        first.set(1, 0, 1970);
        Time last = new Time();
        last.set(31, 11, 2036);
        // Backslashes are escaped first so the escapes added after them are not doubled. For
        // example, "50%_off" becomes "%50\%\_off%".
        String like = "%" + query.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        queueQuery(TOKEN_SEARCH, byDayUri(julianDay(first), julianDay(last)), null, SEARCH_WHERE,
                new String[] { like, like, like }, "begin ASC", callback);
    }

    /** The calendars, with their visible column, as a cursor. */
    public void query(EventQueryCallback callback) {
        queueQuery(TOKEN_CALENDARS, EventsContract.CALENDARS_URI, EventsContract.CALENDAR_COLUMNS,
                null, null, EventsContract._ID + " ASC", callback);
    }

    /** The instances of one event overlapping [startMillis, endMillis]. */
    public void queryEvent(long startMillis, long endMillis, long id, EventQueryCallback callback) {
        // The instances URI takes start and end millis as path segments, not day numbers.
        Uri uri = EventsContract.INSTANCES_URI.buildUpon().appendPath(String.valueOf(startMillis))
                .appendPath(String.valueOf(endMillis)).build();
        queueQuery(TOKEN_EVENT, uri, null, "_id=?", new String[] { String.valueOf(id) },
                "begin ASC", callback);
    }

    /** The calendar accounts events can be saved to (sync_events = 1), as a cursor. */
    public void queryAccounts(EventQueryCallback callback) {
        queueQuery(TOKEN_ACCOUNTS, EventsContract.CALENDARS_URI, EventsContract.CALENDAR_COLUMNS,
                EventsContract.SYNC_EVENTS + "=?", new String[] { "1" }, EventsContract._ID + " ASC",
                callback);
    }

    /** The instances on one day. */
    public void startQuery(Time day, EventQueryCallback callback) {
        // The same day is given as start and end, so exactly one day is queried.
        int julianDay = julianDay(day);
        queueQuery(TOKEN_EVENTS, byDayUri(julianDay, julianDay), null, null, null, "begin ASC", callback);
    }

    /** The instances on the days from min to max, both inclusive. */
    public void query(Time min, Time max, EventQueryCallback callback) {
        queueQuery(TOKEN_EVENTS, byDayUri(julianDay(min), julianDay(max)), null, null, null,
                "begin ASC", callback);
    }

    private static Uri byDayUri(int startDay, int endDay) {
        return EventsContract.INSTANCES_BY_DAY_URI.buildUpon().appendPath(String.valueOf(startDay))
                .appendPath(String.valueOf(endDay)).build();
    }

    private static int julianDay(Time time) {
        // The copy is normalized, so the caller's Time is left unchanged.
        Time t = new Time(time);
        long millis = TimeUtils.normalize(t, true);
        // gmtoff is taken after normalizing, so the day number is the local day of that instant.
        return Time.getJulianDay(millis, t.gmtoff);
    }

    private void queueQuery(int token, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String orderBy, EventQueryCallback callback) {
        // By default an empty list is delivered as it is, not as null.
        queueQuery(token, uri, projection, selection, selectionArgs, orderBy,
                new ResultHandler(callback, false));
    }

    private void queueQuery(int token, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String orderBy, ResultHandler handler) {
        AsyncQueryOperation op = new AsyncQueryOperation();
        op.op = AsyncQueryOperation.OP_QUERY;
        op.token = token;
        op.resolver = mContext.getContentResolver();
        op.handler = handler;
        op.uri = uri;
        op.projection = projection;
        op.selection = selection;
        op.selectionArgs = selectionArgs;
        op.orderBy = orderBy;
        // The query runs off the calling thread; its reply arrives through op.handler.
        AsyncQueryServiceHelper.queueOperation(mContext, op);
    }

    /** Delivers one operation's result to its callback on the main thread. */
    private static class ResultHandler extends Handler {
        private final EventQueryCallback mCallback;
        private final boolean mEmptyAsNull;

        ResultHandler(EventQueryCallback callback, boolean emptyAsNull) {
            // The handler is bound to the main looper, so callbacks may touch views whichever
            // thread replies.
            super(Looper.getMainLooper());
            mCallback = callback;
            mEmptyAsNull = emptyAsNull;
        }

        @Override
        public void handleMessage(Message msg) {
            Object result = ((AsyncQueryOperation) msg.obj).result;
            // The token, not the result's type, decides between the list and the cursor callback.
            if (msg.what == TOKEN_EVENTS || msg.what == TOKEN_SEARCH || msg.what == TOKEN_EVENT) {
                ArrayList events = (ArrayList) result;
                // A null list stays null. An empty list becomes null only for paged event queries.
                mCallback.onQueryCompleted(mEmptyAsNull && events != null && events.isEmpty() ? null : events);
            } else if (result instanceof Cursor) {
                mCallback.onCursorLoaded((Cursor) result);
            }
        }
    }
}
