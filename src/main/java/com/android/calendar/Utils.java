package com.android.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.util.Formatter;
import java.util.Locale;

/**
 * Calendar-wide helpers: date text, time zone, midnight and time-change updates, settings values
 * and the way back to the calendar's entry.
 */
public class Utils {

    private static final StringBuilder sBuilder = new StringBuilder(50);
    private static final Formatter sFormatter = new Formatter(sBuilder, Locale.getDefault());

    /**
     * The time zone the calendar shows times in: the device's zone. The calendar keeps no zone of
     * its own, so the zone is known at once and the callback, which would report a late answer,
     * is never needed.
     */
    public static String getTimeZone(Context context, Runnable callback) {
        return Time.getCurrentTimezone();
    }

    /** Month and year of the given time, e.g. "2026年3月" or "March 2026". */
    public static String formatMonth(Context context, Time time) {
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY
                | DateUtils.FORMAT_SHOW_YEAR;
        long millis = time.toMillis(true);
        return formatDateRange(context, millis, millis, flags);
    }

    /**
     * DateUtils.formatDateRange in the calendar's time zone, or in UTC when the flags hold
     * FORMAT_UTC.
     */
    public static String formatDateRange(Context context, long startMillis, long endMillis,
            int flags) {
        String tz;
        if ((flags & DateUtils.FORMAT_UTC) != 0) {
            tz = Time.TIMEZONE_UTC;
        } else {
            tz = getTimeZone(context, null);
        }
        synchronized (sBuilder) {
            sBuilder.setLength(0);
            return DateUtils.formatDateRange(context, sFormatter, startMillis, endMillis, flags,
                    tz).toString();
        }
    }

    /** Posts the runnable to run just after the next midnight in the given zone. */
    public static void setMidnightUpdater(Handler handler, Runnable runnable, String timezone) {
        if (handler == null || runnable == null || timezone == null) {
            return;
        }
        long now = System.currentTimeMillis();
        Time time = new Time(timezone);
        time.set(now);
        long runInMillis = (24 * 3600 - time.hour * 3600 - time.minute * 60 - time.second + 1)
                * 1000;
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, runInMillis);
    }

    public static void resetMidnightUpdater(Handler handler, Runnable runnable) {
        if (handler == null || runnable == null) {
            return;
        }
        handler.removeCallbacks(runnable);
    }

    /** Runs the callback whenever the time, date, zone or locale changes. */
    public static BroadcastReceiver setTimeChangesReceiver(Context context, Runnable callback) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        BroadcastReceiver receiver = new TimeChangesReceiver(callback);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        return receiver;
    }

    public static void clearTimeChangesReceiver(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    private static class TimeChangesReceiver extends BroadcastReceiver {
        private final Runnable callback;

        TimeChangesReceiver(Runnable callback) {
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            callback.run();
        }
    }

    public static String getSharedPreference(Context context, String key, String defaultValue) {
        return GeneralPreferences.getSharedPreferences(context).getString(key, defaultValue);
    }

    public static void setSharedPreference(Context context, String key, String value) {
        GeneralPreferences.getSharedPreferences(context).edit().putString(key, value).apply();
    }

    /** Goes back to the calendar's entry, which brings up the month screen. */
    public static void returnToCalendarHome(Activity activity) {
        Intent intent = new Intent(activity, AllInOneActivity.class);
        intent.setAction(Intent.ACTION_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
