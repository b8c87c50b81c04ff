/*
 * Checks AgendaEventQuery against a provider store that is reset before each test and filled
 * through StoreTestSupport.insertEvent. Each query delivers its list to a Result callback, which
 * records the events and whether delivery came on the main looper. await() waits for delivery and
 * asserts it was the main thread. EventHelperTest reuses at(), day() and Result.
 */
package com.obtatec.calendar.eventhelper;

import static com.obtatec.calendar.eventhelper.StoreTestSupport.insertEvent;
import static com.obtatec.calendar.eventhelper.StoreTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.text.format.Time;

import org.robolectric.RuntimeEnvironment;

import com.obtatec.calendar.provider.EventsContract;
import com.obtatec.calendar.provider.RemindersContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class AgendaEventQueryTest {
    private AgendaEventQuery query;

    /** Keeps what a query delivered and the thread it came on. */
    static class Result implements EventQueryCallback {
        ArrayList events;
        boolean done;
        boolean onMain;

        @Override
        public void onQueryCompleted(ArrayList events) {
            this.events = events;
            // Records the thread at delivery, so await() can require the main looper.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        @Override
        public void onCursorLoaded(Cursor cursor) {
        }

        Result await() throws Exception {
            settle(() -> done);
            assertTrue(onMain);
            return this;
        }

        CalendarEventModel get(int i) {
            return (CalendarEventModel) events.get(i);
        }
    }

    static long at(int y, int m, int d, int hour) {
        GregorianCalendar c = new GregorianCalendar();
        // clear() zeroes every field first, so seconds and millis are 0. The time is in the
        // default zone with a 1-based month.
        c.clear();
        c.set(y, m - 1, d, hour, 0);
        return c.getTimeInMillis();
    }

    static Time day(int y, int m, int d) {
        Time t = new Time();
        // A date-only Time with a zero-based month, used as a query bound.
        t.set(d, m - 1, y);
        return t;
    }

    @Before
    public void setUp() {
        StoreTestSupport.reset();
        query = new AgendaEventQuery(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Drops operations StoreTestSupport still has queued, so they cannot reach the next test.
        StoreTestSupport.dropQueuedOperations();
    }

    @Test
    public void searchMatchesAWordOfTheTitle() throws Exception {
        insertEvent("Team meeting", at(2024, 5, 1, 9), at(2024, 5, 1, 10), false, null, false);
        insertEvent("Dentist", at(2024, 5, 2, 9), at(2024, 5, 2, 10), false, null, false);
        insertEvent("100% done", at(2024, 5, 3, 9), at(2024, 5, 3, 10), false, null, false);
        Result found = new Result();
        // meet matches inside Team meeting, one title out of three.
        query.search("meet", found);
        found.await();
        assertEquals(1, found.events.size());
        assertEquals("Team meeting", found.get(0).mTitle);

        Result percent = new Result();
        // A search containing a percent sign finds the one title that contains 0%.
        query.search("0%", percent);
        percent.await();
        assertEquals(1, percent.events.size());
    }

    @Test
    public void queryEventGivesTheInstanceWithRemindersTypeAndLunarFlag() throws Exception {
        // The last argument marks the event lunar, as mIsLunar below shows. FREQ=YEARLY on the
        // lunar calendar puts an instance on 29 January 2025 at the same hour.
        long id = insertEvent("birthday", at(2024, 2, 10, 9), at(2024, 2, 10, 10), false, "FREQ=YEARLY", true);
        ContentValues v = new ContentValues();
        // The type is set through the provider after the insert.
        v.put(EventsContract.EVENT_TYPE, EventType.TYPE_BIRTHDAY.getTypeValue());
        RuntimeEnvironment.getApplication().getContentResolver()
                .update(EventsContract.CONTENT_URI, v, "_id=?", new String[] { String.valueOf(id) });
        ContentValues r = new ContentValues();
        r.put(RemindersContract.EVENT_ID, id);
        r.put(RemindersContract.MINUTES, 15);
        r.put(RemindersContract.METHOD, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(RemindersContract.CONTENT_URI, r);

        Result result = new Result();
        // Asks for one instance by its time window and event id.
        query.queryEvent(at(2025, 1, 29, 9), at(2025, 1, 29, 10), id, result);
        result.await();
        assertEquals(1, result.events.size());
        CalendarEventModel e = result.get(0);
        assertEquals(id, e.mId);
        assertEquals(at(2025, 1, 29, 9), e.mStart);
        // mOriginalStart keeps the series' first start, while mStart is this instance's start.
        assertEquals(at(2024, 2, 10, 9), e.mOriginalStart);
        assertTrue(e.mIsLunar && e.mHasAlarm);
        // 9 is the repeat category expected for this lunar yearly series.
        assertEquals(9, e.mRepeatCategory);
        assertSame(EventType.TYPE_BIRTHDAY, e.mEventType);
        assertEquals(15, ((CalendarEventModel.ReminderEntry) e.mReminders.get(0)).getMinutes());
    }
}
