package com.obtatec.calendar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.obtatec.calendar.day.GNDayActivity;
import com.obtatec.calendar.display.CalendarSettingsWatcher;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.event.EditEventActivity;
import com.obtatec.calendar.provider.EventsContract;
import com.obtatec.calendar.setting.SettingsPrefs;
import com.obtatec.calendar.statistics.StatisticsManager;

/**
 * Base of the day screen. It listens to the settings, to changes in the event store and to the
 * day turning (midnight, time or zone set), and hands each to a hook; it reads the time a screen
 * was opened for, starts a new event and switches to the other calendar views.
 */
public class SimpleCalendarActivity extends BaseCalendarActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String KEY_DRIVING_LIMIT = "preference_driving_restrictions_remind_enable";

    private final Handler handler = new Handler();
    private CalendarSettingsWatcher settingsWatcher;

    private final ContentObserver eventsObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            eventsChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsPrefs.getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        getContentResolver().registerContentObserver(EventsContract.CONTENT_URI, true,
                eventsObserver);
        settingsWatcher = new CalendarSettingsWatcher(this).setMidnightCallback(new Runnable() {
            @Override
            public void run() {
                onCalendarReset();
            }
        });
    }

    @Override
    protected void onDestroy() {
        SettingsPrefs.getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        getContentResolver().unregisterContentObserver(eventsObserver);
        settingsWatcher.release();
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (KEY_DRIVING_LIMIT.equals(key)) {
            onRefreshLimit();
        }
    }

    /** The event store changed. */
    public void eventsChanged() {
    }

    /** The day turned, or the time or time zone was set. */
    protected void onCalendarReset() {
    }

    /** The driving-restriction reminder was switched on or off. */
    public void onRefreshLimit() {
    }

    /**
     * The time the intent asks for ("beginTime"), or now when it names none, so a screen opened
     * without a time shows today.
     */
    protected long timeFromIntentInMillis(Intent intent) {
        long millis = intent == null ? -1 : intent.getLongExtra("beginTime", -1);
        if (millis <= 0) {
            millis = TimeUtils.getCurrentTime().toMillis(false);
        }
        return millis;
    }

    /**
     * Opens the edit screen for a new one-hour event on the given day, at the next full hour.
     */
    protected void newEvent(Time day) {
        Time now = TimeUtils.getCurrentTime();
        Time begin = new Time(day);
        begin.hour = Math.min(now.hour + 1, 23);
        begin.minute = 0;
        begin.second = 0;
        long beginMillis = begin.normalize(true);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(this, EditEventActivity.class);
        intent.putExtra("beginTime", beginMillis);
        intent.putExtra("endTime", beginMillis + DateUtils.HOUR_IN_MILLIS);
        startActivity(intent);
    }

    /** Back to the month screen. */
    protected void showMonthView() {
        StatisticsManager.onEvent("m_m");
        Intent intent = new Intent(this, CalendarMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /** The app has no week screen: the day screen, whose pages swipe through the week, stands in. */
    protected void showWeekView() {
        showDayView();
    }

    protected void showDayView() {
        if (!(this instanceof GNDayActivity)) {
            startActivity(new Intent(this, GNDayActivity.class));
            finish();
        }
    }
}
