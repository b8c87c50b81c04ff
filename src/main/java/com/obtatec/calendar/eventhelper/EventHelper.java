package com.obtatec.calendar.eventhelper;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.android.calendarcommon2.EventRecurrence;
import com.obtatec.calendar.provider.EventsContract;
import com.obtatec.calendar.provider.RemindersContract;
import com.obtatec.framework.log.Logger;

import java.util.ArrayList;

/**
 * Saves edited events through AsyncQueryServiceHelper's batch operation and works out the edit
 * screen's defaults and repeat rules.
 */
public class EventHelper {
    private static final String TAG = "EventHelper";

    /** Edit scopes (0, the editor's start, is a whole event: new, or not recurring). Every instance of a recurring event. */
    public static final int MODIFY_ALL = 1;
    /**
     * Only the chosen instance of a recurring event: EditEventActivity's scope dialog starts with
     * this (2), its first item.
     */
    public static final int MODIFY_SELECTED = 2;

    /** Batch tokens; the service takes the saved event id from the result the token names. */
    static final int TOKEN_INSERT = 7;
    static final int TOKEN_INSERT_EXCEPTION = 8;
    static final int TOKEN_UPDATE = 11;

    private final Context mContext;

    public EventHelper(Context context) {
        mContext = context;
    }

    /** The next half hour after the given time: 8:59 gives 9:00, 9:00 gives 9:30. */
    public long getDefaultStartMillis(long millis) {
        // The time is read in the device's current zone.
        Time t = new Time();
        t.set(millis);
        // This step takes the half past of the same hour. For example, 8:10 gives 8:30, and 8:59
        // gives 8:30, so 9:00 is returned.
        t.second = 0;
        t.minute = 30;
        long halfPast = t.toMillis(false);
        // An exact 8:30 is not earlier than 8:30, so it moves on to 9:00.
        if (millis < halfPast) {
            return halfPast;
        }
        return halfPast + 30 * DateUtils.MINUTE_IN_MILLIS;
    }

    /** One hour after the start. */
    public long getDefaultEndMillis(long startMillis) {
        return startMillis + DateUtils.HOUR_IN_MILLIS;
    }

    /**
     * Sets model.mRrule from a repeat choice: 0 none, 1 daily, 2 weekdays, 3 weekly on the start's
     * week day, 4 monthly on the start's counted week day, 5 monthly on the start's date, 6 yearly,
     * 7 custom (the rule is kept), 8 lunar monthly, 9 lunar yearly. weekStart is a
     * java.util.Calendar day (1 = Sunday).
     */
    public void updateRecurrence(int repeatType, CalendarEventModel model, int weekStart) {
        // Custom keeps whatever rule the model already has.
        if (repeatType == 7) {
            return;
        }
        if (repeatType == 0) {
            model.mRrule = null;
            return;
        }
        // All-day events are read in UTC, as buildValues saves them.
        Time start = new Time(model.mAllDay ? Time.TIMEZONE_UTC
                : (TextUtils.isEmpty(model.mTimezone) ? Time.getCurrentTimezone() : model.mTimezone));
        start.set(model.mStart);
        // Normalizing fills weekDay and monthDay, which cases 3 to 5 read.
        start.normalize(true);

        EventRecurrence rec = new EventRecurrence();
        rec.wkst = EventRecurrence.calendarDay2Day(weekStart);
        switch (repeatType) {
            case 1:
                rec.freq = EventRecurrence.DAILY;
                break;
            case 2:
                rec.freq = EventRecurrence.WEEKLY;
                rec.byday = new int[] { EventRecurrence.MO, EventRecurrence.TU, EventRecurrence.WE,
                        EventRecurrence.TH, EventRecurrence.FR };
                rec.bydayNum = new int[5];
                rec.bydayCount = 5;
                break;
            case 3:
                rec.freq = EventRecurrence.WEEKLY;
                rec.byday = new int[] { EventRecurrence.timeDay2Day(start.weekDay) };
                rec.bydayNum = new int[] { 0 };
                rec.bydayCount = 1;
                break;
            case 4:
                rec.freq = EventRecurrence.MONTHLY;
                rec.byday = new int[] { EventRecurrence.timeDay2Day(start.weekDay) };
                // The fifth week day of a month is written as the last one (-1).
                int week = (start.monthDay - 1) / 7 + 1;
                rec.bydayNum = new int[] { week == 5 ? -1 : week };
                rec.bydayCount = 1;
                break;
            case 5:
                rec.freq = EventRecurrence.MONTHLY;
                rec.bymonthday = new int[] { start.monthDay };
                rec.bymonthdayCount = 1;
                break;
            case 6:
            // Lunar yearly uses the same rule as solar yearly; the lunar flag is saved separately.
            case 9:
                rec.freq = EventRecurrence.YEARLY;
                break;
            case 8:
                rec.freq = EventRecurrence.MONTHLY;
                break;
            default:
                // An unknown value leaves mRrule as it was.
                Logger.debug(TAG, "unknown repeat type " + repeatType);
                return;
        }
        model.mRrule = rec.toString();
    }

    /**
     * Saves through one batch: a new event (token 7), one instance of a recurring event as an
     * exception (scope MODIFY_SELECTED, token 8), or the whole event (token 11). For MODIFY_ALL the
     * series start moves by as much as the edited instance moved. The reply goes to callback on the
     * main thread: what is the token, obj the operation, whose result is the event id (-1 on failure).
     */
    public void saveEvent(CalendarEventModel model, CalendarEventModel original, int editScope,
            Handler.Callback callback) {
        ArrayList ops = new ArrayList();
        int token;
        // Whether the event recurs is judged from the stored original rule, not the edited one.
        boolean recurring = original != null && !TextUtils.isEmpty(original.mRrule);
        // An insert happens when there is no original or when the model is new, whatever the
        // scope.
        if (original == null || model.mId == -1) {
            token = TOKEN_INSERT;
            ops.add(ContentProviderOperation.newInsert(EventsContract.CONTENT_URI)
                    .withValues(buildValues(model, model.mStart, model.mEnd)).build());
            addReminders(ops, model.mReminders, -1);
        } else if (recurring && editScope == MODIFY_SELECTED) {
            token = TOKEN_INSERT_EXCEPTION;
            ContentValues values = buildValues(model, model.mStart, model.mEnd);
            // This overrides the rule and duration buildValues wrote, because an exception is a
            // single event.
            values.putNull(EventsContract.RRULE);
            values.putNull(EventsContract.DURATION);
            values.put(EventsContract.ORIGINAL_ID, original.mId);
            // original.mStart is the replaced instance's start, which ties the exception to that
            // occurrence.
            values.put(EventsContract.ORIGINAL_INSTANCE_TIME, original.mStart);
            ops.add(ContentProviderOperation.newInsert(EventsContract.CONTENT_URI)
                    .withValues(values).build());
            addReminders(ops, model.mReminders, -1);
        } else {
            token = TOKEN_UPDATE;
            long start = model.mStart;
            long end = model.mEnd;
            // For example, a series starting on day 1 at 9:00 whose day 5 instance moves to 10:00
            // starts on day 1 at 10:00. The end keeps the edited length.
            if (recurring && original.mOriginalStart > 0) {
                start = original.mOriginalStart + (model.mStart - original.mStart);
                end = start + (model.mEnd - model.mStart);
            }
            Uri uri = ContentUris.withAppendedId(EventsContract.CONTENT_URI, original.mId);
            ops.add(ContentProviderOperation.newUpdate(uri).withValues(buildValues(model, start, end)).build());
            // Every old reminder is deleted and the current list inserted, so the reminder set is
            // replaced whole.
            ops.add(ContentProviderOperation.newDelete(RemindersContract.CONTENT_URI)
                    .withSelection(RemindersContract.EVENT_ID + "=?",
                            new String[] { String.valueOf(original.mId) }).build());
            addReminders(ops, model.mReminders, original.mId);
        }

        AsyncQueryOperation op = new AsyncQueryOperation();
        op.op = AsyncQueryOperation.OP_BATCH;
        op.token = token;
        op.resolver = mContext.getContentResolver();
        op.authority = EventsContract.AUTHORITY;
        op.cpo = ops;
        // The reply is posted on the main looper, whichever thread applies the batch.
        op.handler = new Handler(Looper.getMainLooper(), callback);
        AsyncQueryServiceHelper.queueOperation(mContext, op);
    }

    private static ContentValues buildValues(CalendarEventModel model, long start, long end) {
        ContentValues values = new ContentValues();
        values.put(EventsContract.CALENDAR_ID, model.mCalendarId);
        values.put(EventsContract.TITLE, model.mTitle);
        values.put(EventsContract.DESCRIPTION, model.mDescription);
        values.put(EventsContract.EVENT_LOCATION, model.mLocation);
        values.put(EventsContract.ALL_DAY, model.mAllDay ? 1 : 0);
        values.put(EventsContract.DTSTART, start);
        values.put(EventsContract.DTEND, end);
        // This zone must match the one updateRecurrence reads the start in.
        values.put(EventsContract.EVENT_TIMEZONE, model.mAllDay ? Time.TIMEZONE_UTC
                : (TextUtils.isEmpty(model.mTimezone) ? Time.getCurrentTimezone() : model.mTimezone));
        values.put(EventsContract.RRULE, TextUtils.isEmpty(model.mRrule) ? null : model.mRrule);
        if (TextUtils.isEmpty(model.mRrule)) {
            values.putNull(EventsContract.DURATION);
        } else {
            // A recurring event stores its length in seconds. For example, one hour gives P3600S,
            // and a negative length gives P0S.
            values.put(EventsContract.DURATION, "P" + Math.max(0, (end - start) / 1000) + "S");
        }
        values.put(EventsContract.IS_LUNAR, model.mIsLunar ? 1 : 0);
        values.put(EventsContract.EVENT_TYPE,
                (model.mEventType == null ? EventType.TYPE_CUSTOM : model.mEventType).getTypeValue());
        // A null or empty reminder list saves HAS_ALARM as 0.
        values.put(EventsContract.HAS_ALARM, model.mReminders != null && !model.mReminders.isEmpty() ? 1 : 0);
        if (model.mEventColorInitialized) {
            values.put(EventsContract.EVENT_COLOR, model.mEventColor);
        }
        return values;
    }

    /** eventId -1 links each reminder to the event inserted by the batch's first operation. */
    private static void addReminders(ArrayList ops, ArrayList reminders, long eventId) {
        if (reminders == null) {
            return;
        }
        for (Object o : reminders) {
            CalendarEventModel.ReminderEntry entry = (CalendarEventModel.ReminderEntry) o;
            ContentProviderOperation.Builder b = ContentProviderOperation
                    .newInsert(RemindersContract.CONTENT_URI)
                    .withValue(RemindersContract.MINUTES, entry.getMinutes())
                    .withValue(RemindersContract.METHOD, entry.getMethod());
            if (eventId == -1) {
                // Back reference 0 takes the id from the batch's first operation. With eventId -1,
                // that operation is always the event insert.
                b.withValueBackReference(RemindersContract.EVENT_ID, 0);
            } else {
                b.withValue(RemindersContract.EVENT_ID, eventId);
            }
            ops.add(b.build());
        }
    }
}
