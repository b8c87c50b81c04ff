/*
 * Checks that holiday data loaded by HolidayUtils.loadHolidays and handed to the shared
 * HolidayCache through setYears is looked up by julian day. Each listed day reads back as
 * TYPE_HOLIDAY, TYPE_WORKDAY or TYPE_NONE.
 */
package com.obtatec.calendar.holiday;

import static org.junit.Assert.assertEquals;

import android.text.format.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HolidayCacheTest {

    /**
     * Turns a local date into the julian day the cache is keyed by. month0 counts from 0, so
     * (2026, 9, 1) is the first day of the tenth month. normalize(true) returns the millis and
     * fills gmtoff, and getJulianDay needs both to place the instant in the local day.
     */
    private static int julianDay(int year, int month0, int monthDay) {
        Time t = new Time();
        t.set(monthDay, month0, year);
        return Time.getJulianDay(t.normalize(true), t.gmtoff);
    }

    /**
     * The bundled assets/holiday.txt, loaded as HolidayFetchTask loads and publishes it, gives the
     * month cells their holiday and workday types.
     */
    @Test
    public void bundledHolidaysAreLookedUpByJulianDay() {
        HolidayCache cache = HolidayCache.getInstance();
        cache.setYears(HolidayUtils.loadHolidays());
        assertEquals(HolidayCache.TYPE_HOLIDAY, cache.getType(julianDay(2026, 9, 1)));
        assertEquals(HolidayCache.TYPE_HOLIDAY, cache.getType(julianDay(2026, 1, 17)));
        assertEquals(HolidayCache.TYPE_WORKDAY, cache.getType(julianDay(2026, 9, 10)));
        assertEquals(HolidayCache.TYPE_WORKDAY, cache.getType(julianDay(2026, 1, 14)));
        assertEquals(HolidayCache.TYPE_NONE, cache.getType(julianDay(2026, 9, 8)));
        assertEquals(HolidayCache.TYPE_NONE, cache.getType(julianDay(2027, 9, 1)));
    }
}
