/*
 * Robolectric tests of the calendar content provider: events are stored through
 * StoreTestSupport.insertEvent or the resolver, and then read back through the instance URIs. The
 * tests check solar and lunar recurrence expansion, moved and canceled exceptions, cascading
 * deletes with change notification, paging, sorting, and the day numbers of all-day events. setUp
 * pins the JVM default zone, and the helpers at and julian depend on it. They turn calendar dates
 * into the local millis and Julian days that the URIs and assertions use. dates runs one event
 * through the by-day URI and returns its instance start dates.
 */
package com.obtatec.calendar.provider;

import static com.obtatec.calendar.eventhelper.StoreTestSupport.insertEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Time;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class EventsProviderTest {
    /**
     * Milliseconds in one hour (3,600,000), used for one-hour event lengths and the 24-hour
     * all-day span.
     */
    private static final long HOUR = 3600000L;
    /**
     * TimeZone.setDefault changes the zone for the whole process, so the zone in use before the
     * test is kept here and restored in tearDown; otherwise Shanghai time would leak into later
     * test classes.
     */
    private TimeZone savedZone;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        // Asia/Shanghai is UTC+8 with no daylight saving, so local hours map to fixed UTC instants
        // on any machine. For example, at(2024, 5, 7, 9) is 01:00 UTC, which falls before the
        // UNTIL of 02:00Z used below.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    /**
     * Local time in the current default zone, with a one-based month that is shifted to Calendar's
     * zero-based month. clear() zeroes the minutes, seconds and milliseconds, so the result equals
     * the exact begin values the provider returns.
     */
    static long at(int y, int m, int d, int hour) {
        GregorianCalendar c = new GregorianCalendar();
        c.clear();
        c.set(y, m - 1, d, hour, 0);
        return c.getTimeInMillis();
    }

    /**
     * Julian day of a local date. Noon keeps the day unambiguous. getOffset returns milliseconds,
     * and Time.getJulianDay takes the offset in seconds, so +8 h becomes 28800.
     */
    private static int julian(int y, int m, int d) {
        long millis = at(y, m, d, 12);
        return Time.getJulianDay(millis, TimeZone.getDefault().getOffset(millis) / 1000);
    }

    /** Start dates (yyyy-MM-dd, local) of the instances of one event from 2024-01-01 to 2030-12-31. */
    private List<String> dates(String rrule, boolean lunar, long start) {
        // One-hour, non-all-day event; the returned row id is used below to filter the instance
        // query.
        long id = insertEvent("e", start, start + HOUR, false, rrule, lunar);
        // The by-day URI takes the first and last Julian day as path segments, so the range here
        // is 2024-01-01 through 2030-12-31.
        Uri uri = Uri.parse(EventsContract.INSTANCES_BY_DAY_URI + "/" + julian(2024, 1, 1) + "/"
                + julian(2030, 12, 31));
        // The _id selection keeps only this event's instances, because each dates call in a test
        // adds another event to the same store.
        Cursor c = resolver.query(uri, null, "_id=?", new String[] { String.valueOf(id) }, "begin ASC");
        List<String> out = new ArrayList<String>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        while (c.moveToNext()) {
            // Column 12 holds the instance begin in millis; SimpleDateFormat formats it in the
            // default zone, that is, in Shanghai local dates.
            out.add(f.format(new Date(c.getLong(12))));
        }
        c.close();
        return out;
    }

    @Test
    public void solarRulesExpandAndEndWithCountOrUntil() {
        assertEquals(Arrays.asList("2024-05-01", "2024-05-08", "2024-05-15"),
                dates("FREQ=WEEKLY;COUNT=3;BYDAY=WE", false, at(2024, 5, 1, 9)));
        // Every other day across the month end: January 2024 has 31 days, so 30 Jan is followed by
        // 1 Feb and then 3 Feb.
        assertEquals(Arrays.asList("2024-01-30", "2024-02-01", "2024-02-03"),
                dates("FREQ=DAILY;COUNT=3;INTERVAL=2", false, at(2024, 1, 30, 9)));
        // The event starts on Friday 3 May, and the weekend is skipped. UNTIL 02:00Z is 10:00
        // local on 7 May, so the 09:00 instance that day is included.
        assertEquals(Arrays.asList("2024-05-03", "2024-05-06", "2024-05-07"),
                dates("FREQ=WEEKLY;UNTIL=20240507T020000Z;WKST=SU;BYDAY=MO,TU,WE,TH,FR", false,
                        at(2024, 5, 3, 9)));
        // Months without a 31st (February, April) give no instance, and a date-only UNTIL includes
        // 31 May itself.
        assertEquals(Arrays.asList("2024-01-31", "2024-03-31", "2024-05-31"),
                dates("FREQ=MONTHLY;UNTIL=20240531;BYMONTHDAY=31", false, at(2024, 1, 31, 9)));
        assertEquals(Arrays.asList("2024-01-09", "2024-02-13", "2024-03-12"),
                dates("FREQ=MONTHLY;COUNT=3;BYDAY=2TU", false, at(2024, 1, 9, 9)));
        assertEquals(Arrays.asList("2024-01-26", "2024-02-23", "2024-03-29"),
                dates("FREQ=MONTHLY;COUNT=3;BYDAY=-1FR", false, at(2024, 1, 26, 9)));
        // A yearly rule from 29 February only lands in leap years, so before 2029 only 2024 and
        // 2028 occur.
        assertEquals(Arrays.asList("2024-02-29", "2028-02-29"),
                dates("FREQ=YEARLY;UNTIL=20290101", false, at(2024, 2, 29, 9)));
        // Not a rule: the stored instance only.
        assertEquals(Arrays.asList("2024-06-01"), dates("FREQ=SOMETIMES", false, at(2024, 6, 1, 9)));
    }

    @Test
    public void lunarRulesFollowTheLunarDate() {
        // 2024-02-10 is the first day of the first lunar month.
        assertEquals(Arrays.asList("2024-02-10", "2025-01-29", "2026-02-17"),
                dates("FREQ=YEARLY;COUNT=3", true, at(2024, 2, 10, 9)));
        // A monthly lunar rule repeats on the same lunar day, which falls on a different solar
        // date each month.
        assertEquals(Arrays.asList("2024-02-10", "2024-03-10", "2024-04-09"),
                dates("FREQ=MONTHLY;COUNT=3", true, at(2024, 2, 10, 9)));
        // The 30th of the 12th lunar month (2024-02-09): lunar months of 29 days are skipped.
        List<String> thirtieths = dates("FREQ=MONTHLY;UNTIL=20241231", true, at(2024, 2, 9, 9));
        assertEquals("2024-02-09", thirtieths.get(0));
        // Only bounds are checked: the first instance and at least one more, and fewer than twelve
        // across a year of lunar months, since the 29-day months are skipped.
        assertTrue(thirtieths.size() > 1 && thirtieths.size() < 12);
    }

    @Test
    public void exceptionsReplaceOrHideInstancesAndDeletesCascade() {
        // Three daily instances at 09:00 on 1, 2 and 3 May.
        long id = insertEvent("daily", at(2024, 5, 1, 9), at(2024, 5, 1, 10), false,
                "FREQ=DAILY;COUNT=3", false);
        ContentValues moved = new ContentValues();
        moved.put(EventsContract.CALENDAR_ID, 1);
        moved.put(EventsContract.TITLE, "moved");
        moved.put(EventsContract.DTSTART, at(2024, 5, 2, 15));
        moved.put(EventsContract.DTEND, at(2024, 5, 2, 16));
        // ORIGINAL_ID together with ORIGINAL_INSTANCE_TIME (the instance's original start, 2 May
        // 09:00) marks this row as a replacement for that one instance; its own start moves to
        // 15:00.
        moved.put(EventsContract.ORIGINAL_ID, id);
        moved.put(EventsContract.ORIGINAL_INSTANCE_TIME, at(2024, 5, 2, 9));
        resolver.insert(EventsContract.CONTENT_URI, moved);
        // Copies the moved row and retargets it at 3 May; the canceled status hides that instance
        // instead of replacing it.
        ContentValues canceled = new ContentValues(moved);
        canceled.put(EventsContract.ORIGINAL_INSTANCE_TIME, at(2024, 5, 3, 9));
        canceled.put(EventsContract.STATUS, EventsContract.STATUS_CANCELED);
        resolver.insert(EventsContract.CONTENT_URI, canceled);
        // A reminder on the master event, used below to check that deleting the event removes its
        // reminders too.
        ContentValues reminder = new ContentValues();
        reminder.put(RemindersContract.EVENT_ID, id);
        reminder.put(RemindersContract.MINUTES, 10);
        resolver.insert(RemindersContract.CONTENT_URI, reminder);

        // Unlike the by-day URI, INSTANCES_URI takes its range as millis path segments.
        Uri may = Uri.parse(EventsContract.INSTANCES_URI + "/" + at(2024, 5, 1, 0) + "/" + at(2024, 5, 31, 0));
        Cursor c = resolver.query(may, null, null, null, "begin ASC");
        // 3 instances, minus the canceled one, leave 2: 1 May 09:00 and the moved 2 May 15:00. The
        // canceled row adds nothing.
        assertEquals(2, c.getCount());
        c.moveToPosition(1);
        assertEquals("moved", c.getString(1));
        assertEquals(at(2024, 5, 2, 15), c.getLong(12));
        // For the moved instance, column 15 holds the master event's id.
        assertEquals(id, c.getLong(15));
        c.close();

        // A one-element array so the anonymous observer can set a flag that the test reads.
        final boolean[] notified = new boolean[1];
        resolver.registerContentObserver(EventsContract.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                notified[0] = true;
            }
        });
        assertEquals(1, resolver.delete(Uri.withAppendedPath(EventsContract.CONTENT_URI, String.valueOf(id)), null, null));
        // Runs pending main-looper work so the observer's onChange has run before the flag is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(notified[0]);
        // An unfiltered query finds no rows, so the two exception rows went with the master even
        // though delete counted one.
        c = resolver.query(EventsContract.CONTENT_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
        c = resolver.query(RemindersContract.CONTENT_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void instancePagesAreSortedAndLimitedAndAllDayDaysAreUtcDates() {
        Cursor c = resolver.query(EventsContract.CALENDARS_URI, null, null, null, null);
        assertTrue(c.moveToFirst());
        // A calendar already exists before any insert: a local account that is visible.
        assertEquals("LOCAL", c.getString(c.getColumnIndex(EventsContract.ACCOUNT_TYPE)));
        assertEquals(1, c.getInt(c.getColumnIndex(EventsContract.VISIBLE)));
        c.close();

        // Open-ended daily event, giving one instance per day in any range.
        insertEvent("daily", at(2024, 5, 1, 9), at(2024, 5, 1, 10), false, "FREQ=DAILY", false);
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(2024, 4, 4);
        // All-day events are stored at UTC midnight: 4 May 00:00 UTC is 08:00 in Shanghai, which
        // sorts before the 09:00 daily instance that day.
        insertEvent("all day", utc.getTimeInMillis(), utc.getTimeInMillis() + 24 * HOUR, true, null, false);
        String range = "/" + julian(2024, 5, 1) + "/" + julian(2024, 5, 10);

        // Ascending order is 1, 2 and 3 May 09:00, then 4 May all-day, then 4 May 09:00. offset=2
        // skips the first two, and limit=3 returns the next three.
        Uri page = Uri.parse(EventsContract.INSTANCES_BY_DAY_URI + range + "?limit=3&offset=2");
        c = resolver.query(page, null, null, null, "begin ASC");
        assertEquals(3, c.getCount());
        c.moveToFirst();
        assertEquals(at(2024, 5, 3, 9), c.getLong(12));
        c.moveToNext();
        assertEquals("all day", c.getString(1));
        // Columns 21 and 22 hold the start and end Julian days. Both are 4 May, taken from the UTC
        // date, and the end at 5 May 00:00 UTC does not add a day.
        assertEquals(julian(2024, 5, 4), c.getInt(21));
        assertEquals(julian(2024, 5, 4), c.getInt(22));
        c.close();

        c = resolver.query(Uri.parse(EventsContract.INSTANCES_BY_DAY_URI + range + "?limit=2"), null, null,
                null, "begin DESC");
        c.moveToFirst();
        // Descending with limit 2 gives the last two days, which shows that the end Julian day (10
        // May) is inclusive.
        assertEquals(at(2024, 5, 10, 9), c.getLong(12));
        c.moveToNext();
        assertEquals(at(2024, 5, 9, 9), c.getLong(12));
        c.close();
    }
}
