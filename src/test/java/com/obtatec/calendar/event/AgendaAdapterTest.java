/*
 * Tests AgendaAdapter at its edges under Robolectric. Events from the helpers are sorted with
 * AgendaLoader.EventComparator before each setEvents call. The tests then check the position
 * setEvents returns, the row count, a lookup for a day past the data, an emptied adapter, and the
 * subtitle of a lunar all-day row in a Chinese locale.
 */
package com.obtatec.calendar.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.text.format.Time;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.obtatec.calendar.R;
import com.obtatec.calendar.eventhelper.CalendarEventModel;
import com.obtatec.calendar.lunar.LunarUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AgendaAdapterTest {

    /**
     * Start and end day are the same Julian day, so each event covers one day.
     */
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
        // Sets the emulated SystemClock to the wall clock that today is read from below, so both
        // clocks give the same date.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Time now = new Time();
        now.setToNow();
        // Today's Julian day in the local zone, using the current offset held in now.
        int today = Time.getJulianDay(System.currentTimeMillis(), now.gmtoff);
        ArrayList events = new ArrayList();
        events.add(event(today + 5, 30));
        events.add(event(today - 2, 10));
        events.add(event(today - 2, 11));
        events.add(event(today + 1, 20));
        Collections.sort(events, new AgendaLoader.EventComparator());
        AgendaAdapter adapter = new AgendaAdapter(RuntimeEnvironment.getApplication());

        // With no placeholder for today in the list, setEvents returns 0.
        assertEquals(0, adapter.setEvents(events));
        // Three days, each with a header row, plus four event rows give rows 0 to 6 (3 + 2 + 2). A
        // day thirty days past the last event maps to the last row, 6.
        assertEquals(6, adapter.getPositionForTime(dayOf(today + 30)));

        // A fake event marks today, so it falls between today-2 and today+1.
        CalendarEventModel fakeToday = event(today, 15);
        fakeToday.mIsFake = true;
        events.add(fakeToday);
        Collections.sort(events, new AgendaLoader.EventComparator());
        // setEvents now returns the placeholder's row, 3, which comes right after the three rows
        // of today-2. The placeholder adds one row, for 8 in all.
        assertEquals(3, adapter.setEvents(events));
        assertEquals(8, adapter.getCount());
    }

    /** After clear() the scroll listener's row lookup and a date jump see an empty list. */
    @Test
    public void clearedAdapterHasNoRowAndNoPosition() {
        AgendaAdapter adapter = new AgendaAdapter(RuntimeEnvironment.getApplication());
        adapter.clear();
        assertNull(adapter.getItemAt(0));
        // With no rows, any day gives -1.
        assertEquals(-1, adapter.getPositionForTime(dayOf(2460000)));
    }

    /** Lunar all-day rows (Chinese) show the lunar dates of the first and the last day. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void allDayLunarRowShowsItsFirstAndLastDay() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        AgendaAdapter adapter = new AgendaAdapter(context);
        long day = 86400000L;
        // UTC midnight of 5 March 2031, the form in which all-day events are stored. The Julian
        // day below uses offset 0 to match.
        long start = java.time.LocalDate.of(2031, 3, 5).atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli();
        CalendarEventModel e = event(Time.getJulianDay(start, 0), start);
        e.mAllDay = true;
        e.mIsLunar = true;
        // The end is the next midnight, so the first and last day are the same and one lunar date
        // is expected.
        e.mEnd = start + day;
        adapter.setEvents(new ArrayList(java.util.List.of(e)));
        TextView text = (TextView) adapter.getView(1, null, null).findViewById(R.id.agenda_item_subtitle);
        assertEquals(LunarUtil.getLunarDayText(context, 2031, 2, 5, false), text.getText().toString());

        // Three days long (the 5th, 6th and 7th), so the subtitle joins the first and last lunar
        // dates with preposition_to.
        e.mEnd = start + 3 * day;
        text = (TextView) adapter.getView(1, null, null).findViewById(R.id.agenda_item_subtitle);
        assertEquals(LunarUtil.getLunarDayText(context, 2031, 2, 5, false) + context.getString(R.string.preposition_to)
                + LunarUtil.getLunarDayText(context, 2031, 2, 7, false), text.getText().toString());
    }
}
