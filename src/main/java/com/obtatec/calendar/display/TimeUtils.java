package com.obtatec.calendar.display;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.obtatec.calendar.almanac.GNAlmanacActivity;
import com.obtatec.calendar.horoscope.GNHoroscopeActivity;
import com.obtatec.calendar.lifehelper.period.GNPeriodMainActivity;
import com.obtatec.calendar.setting.SettingsPrefs;

import java.util.Calendar;
import java.util.Locale;

/**
 * Static time helpers shared by the month, day, agenda and period screens. Month pages and day
 * pages cover the same span, 1970-01-01 to 2036-12-31 (the agenda's bounds): month page 0 is
 * January 1970 and day page 0 is 1 January 1970.
 */
public class TimeUtils {

    public static final int MIN_YEAR = 1970;
    public static final int MAX_YEAR = 2036;

    private static final String KEY_WEEK_START = "preferences_week_start_day";
    private static final String WEEK_START_DEFAULT = "-1";

    /**
     * 67 years × 12 = 804 month pages.
     */
    private static final int MONTH_COUNT = (MAX_YEAR - MIN_YEAR + 1) * 12;

    // ------------------------------------------------------------ month pages

    public static int getMonthCount() {
        return MONTH_COUNT;
    }

    /**
     * A fresh Time at midnight on the first day of the month shown by the given page, in the
     * current time zone. One past the last page gives January of MAX_YEAR + 1.
     */
    public static Time getMonthTime(int position) {
        Time time = new Time();
        // Argument order is day, month, year. Page 0 is January of MIN_YEAR, page 13 is February
        // of the next year.
        time.set(1, position % 12, MIN_YEAR + position / 12);
        time.normalize(true);
        return time;
    }

    public static Time positionToTime(int position) {
        return getMonthTime(position);
    }

    /** The month page that shows the given time, kept within the pages. */
    public static int timeToPosition(Time time) {
        // January of MIN_YEAR + 1 gives 12. Months outside the range give the first or last page.
        int position = (time.year - MIN_YEAR) * 12 + time.month;
        return clamp(position, MONTH_COUNT);
    }

    // ------------------------------------------------------------ day pages

    public static int getDayPageCount() {
        Time last = new Time(Time.TIMEZONE_UTC);
        last.set(31, 11, MAX_YEAR);
        // 67 years, 17 of them leap, give 24472 day pages. This is recomputed on each call.
        return Time.getJulianDay(last.normalize(true), 0) - Time.EPOCH_JULIAN_DAY + 1;
    }

    /** The day page that shows the given time's date, kept within the pages. */
    public static int getDayIndex(Time time) {
        Time copy = new Time(time);
        long millis = copy.normalize(true);
        // The local date's day number, counted from the epoch day.
        int index = Time.getJulianDay(millis, copy.gmtoff) - Time.EPOCH_JULIAN_DAY;
        return clamp(index, getDayPageCount());
    }

    /** A fresh Time at local midnight of the given day page. */
    public static Time getTimeForDayIndex(int index) {
        Time time = new Time();
        time.setJulianDay(Time.EPOCH_JULIAN_DAY + index);
        return time;
    }

    public static Time getTimeForPage(int position) {
        return getTimeForDayIndex(position);
    }

    private static int clamp(int value, int count) {
        return Math.max(0, Math.min(count - 1, value));
    }

    // ------------------------------------------------------------ now

    /** A fresh, normalized Time set to now in the current time zone. */
    public static Time getCurrentTime() {
        Time time = new Time();
        time.set(System.currentTimeMillis());
        return time;
    }

    public static int getTodayJulianDay() {
        Time now = getCurrentTime();
        return Time.getJulianDay(now.toMillis(true), now.gmtoff);
    }

    public static boolean isToday(Time time) {
        // "Now" is taken in the time's own zone, so both dates are read in the same zone.
        Time now = new Time(time.timezone);
        now.set(System.currentTimeMillis());
        return isSameDay(now, time);
    }

    public static boolean isSameDay(Time first, Time second) {
        // Copies, so neither argument is normalized in place.
        Time a = new Time(first);
        Time b = new Time(second);
        a.normalize(true);
        b.normalize(true);
        return a.year == b.year && a.month == b.month && a.monthDay == b.monthDay;
    }

    /** Whether two instants fall on the same date in the current time zone. */
    public static boolean isSameDay(long first, long second) {
        Time a = new Time();
        Time b = new Time();
        a.set(first);
        b.set(second);
        return a.year == b.year && a.month == b.month && a.monthDay == b.monthDay;
    }

    // ------------------------------------------------------------ conversions

    /** The time's milliseconds; brings its fields (gmtoff, weekDay …) up to date, as callers read them. */
    public static long toMillis(Time time, boolean ignoreDst) {
        return time.normalize(ignoreDst);
    }

    /** Normalizes the time's fields in place and returns its milliseconds. */
    public static long normalize(Time time, boolean ignoreDst) {
        return time.normalize(ignoreDst);
    }

    /** Midnight at the start of the time's date, in its own time zone. */
    public static long toAllDayMillis(Time time, boolean ignoreDst) {
        // A copy, so the caller's fields keep their hour, minute and second.
        Time day = new Time(time);
        day.hour = 0;
        day.minute = 0;
        day.second = 0;
        return day.normalize(ignoreDst);
    }

    /** The instant a CalendarTimeHelper takes for the given time. */
    public static long toCalendarTime(Time time, boolean ignoreDst) {
        // A copy, so the argument is not normalized in place.
        return normalize(new Time(time), ignoreDst);
    }

    // ------------------------------------------------------------ settings

    /**
     * The first day of the week as a Time constant: the setting "preferences_week_start_day"
     * ("-1" follows the locale) or the locale's first day.
     */
    public static int getFirstDayOfWeek(Context context) {
        String pref = SettingsPrefs.getSharedPreferences(context)
                .getString(KEY_WEEK_START, WEEK_START_DEFAULT);
        int startDay;
        if (WEEK_START_DEFAULT.equals(pref)) {
            startDay = Calendar.getInstance(Locale.getDefault()).getFirstDayOfWeek();
        } else {
            // The stored value is a Calendar day constant. Text that is not a number throws
            // NumberFormatException.
            startDay = Integer.parseInt(pref);
        }
        // Calendar and Time number weekdays differently (Calendar.SATURDAY is 7, Time.SATURDAY is
        // 6). Any start day other than Saturday or Monday becomes Sunday.
        if (startDay == Calendar.SATURDAY) {
            return Time.SATURDAY;
        } else if (startDay == Calendar.MONDAY) {
            return Time.MONDAY;
        }
        return Time.SUNDAY;
    }

    // ------------------------------------------------------------ screens

    public static void startAlmanacActivity(Context context, long millis) {
        Intent intent = new Intent(context, GNAlmanacActivity.class);
        // The almanac screen opens on this instant, read from EXTRA_DATE.
        intent.putExtra(GNAlmanacActivity.EXTRA_DATE, millis);
        context.startActivity(intent);
    }

    public static void startHoroscopeActivity(Context context) {
        context.startActivity(new Intent(context, GNHoroscopeActivity.class));
    }

    public static void startPeriodActivity(Context context) {
        GNPeriodMainActivity.startPeriodPage(context);
    }

    /** Date pickers close when touched outside. */
    public static void styleDialog(Dialog dialog) {
        dialog.setCanceledOnTouchOutside(true);
    }
}
