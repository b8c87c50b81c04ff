/*
 * onCreate reads the event id from the last segment of the intent's data URI and the instance
 * times from its extras. onResume then queries the event on each return, with this activity as the
 * EventQueryCallback. The first returned event becomes mEvent and fills the views; no id or no
 * result shows the not-found state and clears mEvent. The button handlers do nothing while mEvent
 * is null. The delete path queues one AsyncQueryOperation and closes the screen without waiting
 * for it.
 */
package com.obtatec.calendar.event;

import amigoui.widget.AmigoButton;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.TextView;

import com.obtatec.calendar.BaseCalendarActivity;
import com.obtatec.calendar.R;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.eventhelper.AgendaEventQuery;
import com.obtatec.calendar.eventhelper.AsyncQueryOperation;
import com.obtatec.calendar.eventhelper.AsyncQueryServiceHelper;
import com.obtatec.calendar.eventhelper.CalendarEventBinder;
import com.obtatec.calendar.eventhelper.CalendarEventModel;
import com.obtatec.calendar.eventhelper.EventQueryCallback;
import com.obtatec.calendar.lunar.LunarUtil;
import com.obtatec.calendar.provider.EventsContract;
import com.obtatec.calendar.statistics.StatisticsManager;
import com.obtatec.framework.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One event as agenda rows and event cards open it: ACTION_VIEW on .../events/<id> with the
 * instance's beginTime and endTime. Shows title, time, repeat, reminders, location and
 * description; Edit opens EditEventActivity on the same instance, Delete removes the event, or for
 * a recurring event, as chosen, only this instance or the whole series.
 */
public class EventDetailsAcitivity extends BaseCalendarActivity implements EventQueryCallback,
        View.OnClickListener, DialogInterface.OnClickListener {

    private static final String TAG = "EventDetails";

    /**
     * -1 means not given; a data URI whose last segment is not a number leaves mEventId at -1,
     * which onResume shows as not found.
     */
    private long               mEventId = -1;
    private long               mBegin   = -1;
    private long               mEnd     = -1;
    /**
     * Null until a query returns an event, and null again after showNotFound; both onClick methods
     * depend on it.
     */
    private CalendarEventModel mEvent;
    /** The delete dialog's choice for a recurring event: 0 this instance, 1 the series. */
    private int                mDeleteChoice;

    private TextView           mTitleText;
    private TextView           mTimeText;
    private TextView           mRepeatText;
    private TextView           mRemindersText;
    private TextView           mLocationText;
    private TextView           mDescriptionText;
    private AmigoButton        mEditButton;
    private AmigoButton        mDeleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_details);
        initActionBar(getString(R.string.event_details_title));

        mTitleText = (TextView) findViewById(R.id.details_title);
        mTimeText = (TextView) findViewById(R.id.details_time);
        mRepeatText = (TextView) findViewById(R.id.details_repeat);
        mRemindersText = (TextView) findViewById(R.id.details_reminders);
        mLocationText = (TextView) findViewById(R.id.details_location);
        mDescriptionText = (TextView) findViewById(R.id.details_description);
        mEditButton = (AmigoButton) findViewById(R.id.details_edit_button);
        mDeleteButton = (AmigoButton) findViewById(R.id.details_delete_button);
        mEditButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        // Disabled until showEvent runs, so neither button can act on an event that has not loaded
        // yet.
        mEditButton.setEnabled(false);
        mDeleteButton.setEnabled(false);

        final Intent intent = getIntent();
        final Uri data = intent.getData();
        if (data != null) {
            try {
                // For .../events/42 this gives 42.
                mEventId = Long.parseLong(data.getLastPathSegment());
            } catch (NumberFormatException e) {
                Logger.debug(TAG, "no event id in " + data);
            }
        }
        // -1 when an extra is missing; onResume treats any value of zero or less as missing.
        mBegin = intent.getLongExtra("beginTime", -1);
        mEnd = intent.getLongExtra("endTime", -1);
    }

    /**
     * Loads on every return, so the screen shows the stored state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mEventId == -1) {
            showNotFound();
            return;
        }
        // The same window as the edit screen: the instance's times, else 1970 to 2036.
        final Time min = new Time();
        min.parse("19700101");
        final Time max = new Time();
        max.parse("20361231");
        // A missing time falls back to the edge of the fixed window, so the query still finds the
        // event by its id.
        final long start = mBegin > 0 ? mBegin : TimeUtils.toMillis(min, true);
        final long end = mEnd > 0 ? mEnd : TimeUtils.toMillis(max, true);
        // The result comes back through this activity's EventQueryCallback methods.
        new AgendaEventQuery(getApplicationContext()).queryEvent(start, end, mEventId, this);
    }

    @Override
    public void onQueryCompleted(ArrayList events) {
        // The query can finish after the screen has begun closing, and then the views are left
        // alone.
        if (isFinishing()) {
            return;
        }
        if (events == null || events.isEmpty()) {
            showNotFound();
            return;
        }
        // Only the first event is shown; with the instance's beginTime given, the window starts at
        // that instance.
        mEvent = (CalendarEventModel) events.get(0);
        showEvent(mEvent);
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        // Only the model list is used, so the cursor is closed at once.
        if (cursor != null) {
            cursor.close();
        }
    }

    private void showNotFound() {
        // Clearing mEvent keeps the click handlers from acting on an event that was shown earlier.
        mEvent = null;
        mTitleText.setText(R.string.edit_event_not_found);
        mTimeText.setText("");
        mRepeatText.setText("");
        mRemindersText.setText("");
        mLocationText.setVisibility(View.GONE);
        mDescriptionText.setVisibility(View.GONE);
        mEditButton.setEnabled(false);
        mDeleteButton.setEnabled(false);
    }

    private void showEvent(CalendarEventModel event) {
        mTitleText.setText(TextUtils.isEmpty(event.mTitle) ? getString(R.string.no_title_label)
                : event.mTitle);

        // All-day events are read in UTC, so year, month and day match the stored date; timed
        // events are read in the local zone. These fields feed the lunar text and the repeat
        // labels.
        final Time start = new Time(event.mAllDay ? Time.TIMEZONE_UTC : Time.getCurrentTimezone());
        start.set(event.mStart);
        start.normalize(true);
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_SHOW_YEAR;
        // FORMAT_UTC keeps an all-day date from shifting by the local offset, and no clock time is
        // shown; timed events add FORMAT_SHOW_TIME instead.
        if (event.mAllDay) {
            flags |= DateUtils.FORMAT_UTC;
        } else {
            flags |= DateUtils.FORMAT_SHOW_TIME;
        }
        String time = DateUtils.formatDateRange(this, event.mStart, event.mEnd, flags);
        if (event.mIsLunar) {
            // The lunar date goes on its own line above the regular range.
            time = LunarUtil.getLunarDayText(this, start.year, start.month, start.monthDay, true)
                    + "\n" + time;
        }
        mTimeText.setText(time);

        final String repeat = repeatLabel(event, start);
        // Without a rule the does-not-repeat label shows as it is; with a rule the label goes into
        // the repeat_setting format.
        mRepeatText.setText(TextUtils.isEmpty(event.mRrule) ? repeat
                : String.format(getString(R.string.repeat_setting), repeat));
        mRemindersText.setText(remindersLabel(event));

        mLocationText.setText(event.mLocation);
        mLocationText.setVisibility(TextUtils.isEmpty(event.mLocation) ? View.GONE : View.VISIBLE);
        mDescriptionText.setText(event.mDescription);
        mDescriptionText.setVisibility(TextUtils.isEmpty(event.mDescription) ? View.GONE
                : View.VISIBLE);
        mEditButton.setEnabled(true);
        mDeleteButton.setEnabled(true);
    }

    /**
     * The edit screen's name for the event's repeat category (see EditEventActivity's choices).
     */
    private String repeatLabel(CalendarEventModel event, Time start) {
        if (TextUtils.isEmpty(event.mRrule)) {
            return getString(R.string.does_not_repeat);
        }
        // Time counts weekDay from 0 for Sunday while Calendar.SUNDAY is 1, so adding the two
        // gives the Calendar day constant.
        final String day = DateUtils.getDayOfWeekString(start.weekDay + Calendar.SUNDAY,
                DateUtils.LENGTH_MEDIUM);
        switch (event.mRepeatCategory) {
            case 1:
                return getString(R.string.every_day);
            case 2:
                return getString(R.string.every_weekday);
            case 3:
                return String.format(getString(R.string.every_weeks), day);
            case 4:
                final String[] ordinals = getResources().getStringArray(R.array.ordinal_labels);
                // (monthDay - 1) / 7 picks the ordinal: day 15 gives 14 / 7 = 2, the third label,
                // since the 15th is the third such weekday of its month; days 1 to 7 give the
                // first label.
                return String.format(getString(R.string.every_month_on_day_count),
                        ordinals[(start.monthDay - 1) / 7], day);
            case 5:
                return String.format(getString(R.string.every_month_on_day), start.monthDay);
            case 8:
            case 9:
                final ArrayList labels = new ArrayList();
                final ArrayList values = new ArrayList();
                // Builds the lunar repeat lists for this start and returns the label at the
                // position of the event's category in the value list.
                CalendarEventBinder.buildLunarRepeatOptions(this, start, labels, values, false);
                return (String) labels.get(values.indexOf(event.mRepeatCategory));
            case 6:
                // Category 6 names the start date without the year, in UTC for all-day events as
                // above.
                return String.format(getString(R.string.relative_day), DateUtils.formatDateTime(
                        this, event.mStart, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR
                                | (event.mAllDay ? DateUtils.FORMAT_UTC : 0)));
            default:
                // Any other category value falls back to the custom label.
                return getString(R.string.custom_repeat);
        }
    }

    /**
     * The reminders by the edit screen's labels (the all-day ones for all-day events).
     */
    private String remindersLabel(CalendarEventModel event) {
        // Labels and values pair by index, and the all-day flag picks the same pair the edit
        // screen uses.
        final String[] labels = getResources().getStringArray(event.mAllDay
                ? R.array.all_day_reminder_minutes_labels : R.array.reminder_minutes_labels);
        final int[] values = getResources().getIntArray(event.mAllDay
                ? R.array.all_day_reminder_minutes_values : R.array.reminder_minutes_values);
        final StringBuilder sb = new StringBuilder();
        if (event.mReminders != null) {
            for (Object o : event.mReminders) {
                final int minutes = ((CalendarEventModel.ReminderEntry) o).getMinutes();
                // Each reminder takes the label of every value equal to its minutes, and minutes
                // matching no value add nothing. Reminders of 10 and 60 minutes, both listed, give
                // their two labels joined by a comma.
                for (int i = 0; i < values.length; i++) {
                    if (values[i] == minutes) {
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append(labels[i]);
                    }
                }
            }
        }
        // With no match at all, the first label is returned on its own, without the
        // reminder_row_title format.
        if (sb.length() == 0) {
            return labels[0];
        }
        return String.format(getString(R.string.reminder_row_title), sb.toString());
    }

    @Override
    public void onClick(View v) {
        // Taps before loading, or after a not-found result, are ignored.
        if (mEvent == null) {
            return;
        }
        if (v.getId() == R.id.details_edit_button) {
            StatisticsManager.onEvent("click_edit_event_details");
            // The same data URI and the loaded instance's start and end open the edit screen on
            // this instance.
            final Intent intent = new Intent(Intent.ACTION_VIEW, getIntent().getData());
            intent.setClass(this, EditEventActivity.class);
            intent.putExtra("beginTime", mEvent.mStart);
            intent.putExtra("endTime", mEvent.mEnd);
            startActivity(intent);
            // Because this screen finishes here, going back from the edit screen skips it.
            finish();
        } else if (v.getId() == R.id.details_delete_button) {
            StatisticsManager.onEvent("click_delete_event_details");
            final amigoui.app.r builder = new amigoui.app.r(this);
            if (TextUtils.isEmpty(mEvent.mRrule)) {
                builder.p(R.string.event_details_delete_confirm);
            } else {
                // Reset to 0, this instance, each time the dialog opens, so an earlier choice is
                // not carried over.
                mDeleteChoice = 0;
                builder.c(getString(R.string.event_details_delete_title,
                        mTitleText.getText()));
                builder.a(new String[] { getString(R.string.only_this_event_option),
                        getString(R.string.all_event_option) }, 0, this);
            }
            builder.a(R.string.edit_dialog_ok, this);
            builder.b(R.string.edit_dialog_cancel, null);
            builder.F();
        }
    }

    /**
     * The delete dialog: an item records the choice, OK deletes.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Item taps come with their index of 0 or more and buttons with negative constants; only
        // the positive button deletes.
        if (which >= 0) {
            mDeleteChoice = which;
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
            // A non-recurring event always takes the full delete path, whatever mDeleteChoice
            // holds.
            deleteEvent(!TextUtils.isEmpty(mEvent.mRrule) && mDeleteChoice == 0);
            // The screen closes without waiting; the queued operation runs on its own.
            finish();
        }
    }

    /**
     * One instance of a series is hidden by a cancelled exception at its start. An exception
     * (a changed instance) is cancelled itself, since deleting it would bring back the instance it
     * replaced. Anything else is deleted with its reminders and exceptions.
     */
    private void deleteEvent(boolean onlyThisInstance) {
        final AsyncQueryOperation op = new AsyncQueryOperation();
        op.resolver = getContentResolver();
        // The handler has no callback, so the completed operation is not acted on here.
        op.handler = new Handler(Looper.getMainLooper());
        final Uri eventUri = Uri.withAppendedPath(EventsContract.CONTENT_URI,
                String.valueOf(mEvent.mId));
        if (onlyThisInstance) {
            // The new row is an exception of the series, with ORIGINAL_ID pointing to the series,
            // ORIGINAL_INSTANCE_TIME set to this instance's start, and a cancelled status.
            final ContentValues values = new ContentValues();
            values.put(EventsContract.CALENDAR_ID, mEvent.mCalendarId);
            values.put(EventsContract.TITLE, mEvent.mTitle);
            values.put(EventsContract.ALL_DAY, mEvent.mAllDay ? 1 : 0);
            values.put(EventsContract.DTSTART, mEvent.mStart);
            values.put(EventsContract.DTEND, mEvent.mEnd);
            values.put(EventsContract.ORIGINAL_ID, mEvent.mId);
            values.put(EventsContract.ORIGINAL_INSTANCE_TIME, mEvent.mStart);
            values.put(EventsContract.STATUS, EventsContract.STATUS_CANCELED);
            op.op = AsyncQueryOperation.OP_INSERT;
            op.uri = EventsContract.CONTENT_URI;
            op.values = values;
        } else if (mEvent.mOriginalId != -1) {
            final ContentValues values = new ContentValues();
            values.put(EventsContract.STATUS, EventsContract.STATUS_CANCELED);
            op.op = AsyncQueryOperation.OP_UPDATE;
            op.uri = eventUri;
            op.values = values;
        } else {
            op.op = AsyncQueryOperation.OP_DELETE;
            op.uri = eventUri;
        }
        // The application context outlives this activity, which finishes right after queueing.
        AsyncQueryServiceHelper.queueOperation(getApplicationContext(), op);
    }
}
