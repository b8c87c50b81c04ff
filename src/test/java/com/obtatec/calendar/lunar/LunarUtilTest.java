/*
 * Checks lunar calendar conversion in both directions, including leap months and lunar dates that
 * do not exist, and the lunar texts used in month cells and day lines. Dates come back as {year,
 * month, day} arrays, with a leap month shown as a negative month number. toSolarDate takes the
 * leap flag as a separate argument and returns null when the year lacks that day or that leap
 * month.
 */
package com.obtatec.calendar.lunar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.format.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class LunarUtilTest {

    /**
     * Noon keeps the instant away from midnight, so a daylight-saving shift cannot push it into a
     * neighbouring day; month0 is zero-based, as Time expects.
     */
    private static Time day(int year, int month0, int monthDay) {
        Time t = new Time();
        t.set(0, 0, 12, monthDay, month0, year);
        t.normalize(true);
        return t;
    }

    @Test
    public void convertsKnownDates() {
        assertArrayEquals(new int[] {2026, 1, 1},
                LunarCalendar.toLunarDate(day(2026, 1, 17).toMillis(true)));
        // toSolarDate returns a one-based month, while day() takes a zero-based one.
        assertArrayEquals(new int[] {2026, 2, 17}, LunarCalendar.toSolarDate(2026, 1, 1, false));
        // 2025 has a leap sixth month: 2025-08-01 is its eighth day
        assertArrayEquals(new int[] {2025, -6, 8},
                LunarCalendar.toLunarDate(day(2025, 7, 1).toMillis(true)));
        // The leap flag chooses between the two months that share the number 6; the plain month
        // comes first, so its eighth day falls about a month earlier.
        assertArrayEquals(new int[] {2025, 8, 1}, LunarCalendar.toSolarDate(2025, 6, 8, true));
        assertArrayEquals(new int[] {2025, 7, 2}, LunarCalendar.toSolarDate(2025, 6, 8, false));
        // the twelfth month of lunar 2026 has 29 days; 2026 has no leap third month
        assertNull(LunarCalendar.toSolarDate(2026, 12, 30, false));
        assertNull(LunarCalendar.toSolarDate(2026, 3, 1, true));
        // the same lunar day counting back from 2026-02-17 (正月初一): that day, then 2025-01-29
        assertEquals(Arrays.asList(day(2026, 1, 17).toMillis(true), day(2025, 0, 29).toMillis(true)),
                LunarDateRange.listLunarDatesInRange(day(2026, 1, 17).toMillis(true), 2,
                        Time.getCurrentTimezone()));
    }

    /** Month cells: festival, else solar term, else the day (the month's name on its first day). */
    @Test
    public void monthCellAndDayLineTexts() {
        assertEquals("春节", LunarUtil.getLunarMonthDayOrFestivalAt(day(2026, 1, 17)));
        assertEquals("清明", LunarUtil.getLunarMonthDayOrFestivalAt(day(2026, 3, 5)));
        assertEquals("国庆节", LunarUtil.getLunarMonthDayOrFestivalAt(day(2026, 9, 1)));
        assertEquals("初四", LunarUtil.getLunarMonthDayOrFestivalAt(day(2026, 1, 20)));
        assertEquals("二月", LunarUtil.getLunarMonthDayOrFestivalAt(day(2026, 2, 19)));
        assertEquals("农历正月初一 春节",
                LunarUtil.getLunarTimeText(RuntimeEnvironment.getApplication(), day(2026, 1, 17)));
        assertEquals("农历闰六月初八", LunarUtil.getLunarDayText(
                RuntimeEnvironment.getApplication(), 2025, 7, 1, true));
    }
}
