package com.obtatec.calendar.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    /** Month pages and day pages map to the same dates, from January 1970 through today. */
    @Test
    public void monthAndDayPagesAgree() {
        // Month page 0 is January 1970.
        Time first = TimeUtils.getMonthTime(0);
        assertEquals(1970, first.year);
        assertEquals(0, first.month);
        assertEquals(1, first.monthDay);
        // The last month page is December 2036, so there are 67 × 12 = 804 month pages.
        Time last = TimeUtils.getMonthTime(TimeUtils.getMonthCount() - 1);
        assertEquals(2036, last.year);
        assertEquals(11, last.month);
        // page 0 of the day pages is the first month page's first day
        assertTrue(TimeUtils.isSameDay(first, TimeUtils.getTimeForDayIndex(0)));

        // now is the device clock's, not the host's paused clock
        Time today = TimeUtils.getCurrentTime();
        // Checked against java.util.Calendar, so today comes from the device clock.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), today.year);
        int monthPage = TimeUtils.timeToPosition(today);
        Time month = TimeUtils.getMonthTime(monthPage);
        assertEquals(today.year, month.year);
        assertEquals(today.month, month.month);

        // Today falls inside the day pages and maps back to the same month page.
        int dayPage = TimeUtils.getDayIndex(today);
        assertTrue(dayPage < TimeUtils.getDayPageCount());
        Time day = TimeUtils.getTimeForPage(dayPage);
        assertTrue(TimeUtils.isToday(day));
        assertEquals(monthPage, TimeUtils.timeToPosition(day));
        // the last day page is the last month page's last day
        Time lastDay = TimeUtils.getTimeForDayIndex(TimeUtils.getDayPageCount() - 1);
        assertEquals(TimeUtils.getMonthCount() - 1, TimeUtils.timeToPosition(lastDay));
        assertEquals(31, lastDay.monthDay);
    }
}
