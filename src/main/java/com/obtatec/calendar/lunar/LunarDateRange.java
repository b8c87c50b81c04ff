package com.obtatec.calendar.lunar;

import android.text.format.Time;

import com.obtatec.calendar.display.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps one date to the solar dates that share its lunar month and day, one per lunar year.
 */
public final class LunarDateRange {
    // Solar dates of the same lunar month/day, counting back year by year from the given date.
    public static List listLunarDatesInRange(final Long utcMillis, int numberOfYears, final String timezone) {
        final Time time = new Time(timezone);
        time.set(utcMillis);
        final long millis = time.normalize(true);
        // Returns null for dates in 1970 or earlier. Otherwise it returns a list, which can be
        // empty.
        if (time.year <= 1970) {
            return null;
        }
        final int[] lunarDate = LunarCalendar.toLunarDate(millis);
        // The loop decrements after each pass, so the first entry is the source date's own year.
        int year = lunarDate[0];
        final int month = lunarDate[1];
        final int day = lunarDate[2];
        List<Long> utcMillisArray = new ArrayList<>();

        for (int i = 1; year >= 70 && i <= numberOfYears; i++, year--) {

            final int[] solarDate = LunarCalendar.toSolarDate(year, month, day, false);
            // There is no solar date when that lunar month/day does not exist in that year, so
            // that year is skipped.
            if (solarDate != null) {
                time.year = solarDate[0];
                // solarDate holds a 1-based month, and Time.month is 0-based.
                time.month = solarDate[1] - 1;
                time.monthDay = solarDate[2];
                // Only the date fields change, so each entry keeps the source's time of day.
                utcMillisArray.add(TimeUtils.normalize(time, true));
            }
        }
        return utcMillisArray;
    }

    // Solar dates of the same lunar month/day in every following year up to 2036.
    public static List listLunarDatesUntil2036(final Long utcMillis, final String timezone) {
        final Time time = new Time(timezone);
        time.set(utcMillis);
        final long millis = TimeUtils.normalize(time, true);
        // Returns null from 2036 on. For lunar year 2020 the loop covers 2021..2036, at most 16
        // entries.
        if (time.year >= 2036) {
            return null;
        }
        final int[] lunarDate = LunarCalendar.toLunarDate(millis);
        int year = lunarDate[0] + 1;
        final int month = lunarDate[1];
        final int day = lunarDate[2];
        List<Long> utcMillisArray = new ArrayList<>();

        while(year <= 2036) {
            final int[] solarDate = LunarCalendar.toSolarDate(year, month, day, false);
            if (solarDate != null) {
                time.year = solarDate[0];
                time.month = solarDate[1] - 1;
                time.monthDay = solarDate[2];
                utcMillisArray.add(TimeUtils.normalize(time, true));
            }
            year++;
        }
        return utcMillisArray;
    }
}
