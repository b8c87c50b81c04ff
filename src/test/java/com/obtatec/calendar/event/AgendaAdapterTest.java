package com.obtatec.calendar.event;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.text.format.Time;

import org.robolectric.RuntimeEnvironment;

import com.obtatec.calendar.eventhelper.CalendarEventModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AgendaAdapterTest {

    private static CalendarEventModel event(int julianDay, long start) {
        CalendarEventModel e = new CalendarEventModel();
        e.mStartDay = julianDay;
        e.mEndDay = julianDay;
        e.mStart = start;
        return e;
    }

    private static Time dayOf(int julianDay) {
        Time t = new Time();
        t.setJulianDay(julianDay);
        return t;
    }

    /** Grouping and finding a day's header are AgendaActivityTest's; these are the edges. */
    @Test
    public void pastTheLastDayGivesTheLastRowAndTodaysPlaceholderItsPosition() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Time now = new Time();
        now.setToNow();
        int today = Time.getJulianDay(System.currentTimeMillis(), now.gmtoff);
        ArrayList events = new ArrayList();
        events.add(event(today + 5, 30));
        events.add(event(today - 2, 10));
        events.add(event(today - 2, 11));
        events.add(event(today + 1, 20));
        Collections.sort(events, new AgendaLoader.EventComparator());
        AgendaAdapter adapter = new AgendaAdapter(RuntimeEnvironment.getApplication());

        assertEquals(0, adapter.setEvents(events));
        assertEquals(6, adapter.getPositionForTime(dayOf(today + 30)));

        CalendarEventModel fakeToday = event(today, 15);
        fakeToday.mIsFake = true;
        events.add(fakeToday);
        Collections.sort(events, new AgendaLoader.EventComparator());
        assertEquals(3, adapter.setEvents(events));
        assertEquals(8, adapter.getCount());
    }
}
