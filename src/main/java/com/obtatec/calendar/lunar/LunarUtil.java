/*
 * Thin wrappers over LunarCalendar.getLunarStrings that turn its string array into one display
 * string for a date. Each passes year, month and day straight through, and the Time-based variants
 * pass Time's zero-based month unchanged.
 */
package com.obtatec.calendar.lunar;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import com.android.calendar.R;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.framework.log.Logger;

public class LunarUtil {
    public static String getLunarDayText(final Context context, final int year, final int month, final int day, final boolean prependLunarInIso) {
        return getLunarText(context, year, month, day, prependLunarInIso,
                LunarCalendar.FLAG_DATE | LunarCalendar.FLAG_MONTH_DAY);
    }

    /**
     * Returns null when LunarCalendar returns no strings or the first one is empty. Otherwise it
     * returns that string, prefixed with the lunar label resource when prependLunarInIso is set.
     * The day variant adds FLAG_MONTH_DAY, while the name variant passes FLAG_DATE only.
     */
    private static String getLunarText(final Context context, final int year, final int month, final int day, final boolean prependLunarInIso, int flags) {
        final String[] strings = LunarCalendar.getLunarStrings(year, month, day, flags);
        if (strings == null || TextUtils.isEmpty(strings[0])) {
            return null;
        } else {
            return (prependLunarInIso ? context.getString(R.string.lunar) : "") + strings[0];
        }
    }

    public static String getLunarNameText(final Context context, final int year, final int month, final int day, final boolean prependLunarInIso) {
        return getLunarText(context, year, month, day, prependLunarInIso, LunarCalendar.FLAG_DATE);
    }

    public static String getLunarTimeText(final Context context, Time time) {
        // Works on a copy, so the caller's Time is not normalized. The result always starts with
        // the lunar label, even when no strings come back, and a non-empty second string is
        // appended after a space.
        time = new Time(time);
        TimeUtils.normalize(time, true);
        final String LUNAR_PREFIX = context.getString(R.string.lunar);
        String returnValue = LUNAR_PREFIX;
        final String[] strings = LunarCalendar.getLunarStrings(time.year, time.month, time.monthDay,
                LunarCalendar.FLAG_DATE | LunarCalendar.FLAG_MONTH_DAY | LunarCalendar.FLAG_FESTIVAL);
        if(strings != null) {
            if (!TextUtils.isEmpty(strings[0])){
                returnValue += strings[0];
            }
            if (!TextUtils.isEmpty(strings[1])){
                returnValue += " " + strings[1];
            }

        }
        return returnValue;
    }

    public static String getLunarMonthDayOrFestival(final int year, final int month, final int day) {
        return getLunarMonthDayOrFestivalOrNull(year, month, day,
                LunarCalendar.FLAG_DATE | LunarCalendar.FLAG_FESTIVAL | LunarCalendar.FLAG_SOLAR_TERM);
    }

    /**
     * Prefers the second string over the first. Returns null when both are empty, when no strings
     * are returned, or when the lookup throws, which is only logged.
     */
    private static String getLunarMonthDayOrFestivalOrNull(final int year, final int month, final int day, final int flags) {
        String result = null;
        try {
            final String[] strings = LunarCalendar.getLunarStrings(year, month, day, flags);
            if (strings != null) {
                if (!TextUtils.isEmpty(strings[1])) {
                    result = strings[1];
                } else if (!TextUtils.isEmpty(strings[0])) {
                    result = strings[0];
                }
            }
        } catch (Exception e) {
            Logger.log("LunarUtil", "getLunarMonthDayOrFes error");
        }
        return result;
    }

    public static String getLunarMonthDayOrFestivalAt(Time time) {
        // Copies and normalizes the time first, then uses the same flags as
        // getLunarMonthDayOrFestival.
        time = new Time(time);
        TimeUtils.normalize(time, true);
        return getLunarMonthDayOrFestivalOrNull(time.year, time.month, time.monthDay,
                LunarCalendar.FLAG_DATE | LunarCalendar.FLAG_FESTIVAL | LunarCalendar.FLAG_SOLAR_TERM);
    }

}
