/*
 * Checks EventHelper's saving and its repeat rules. saveEvent answers through a Handler.Callback:
 * the Message's what is a token for the kind of save, and its obj is an AsyncQueryOperation whose
 * result is the saved event id. save() waits for that reply, and instances() reads a date range
 * back through AgendaEventQuery. One test takes a weekday series through creation, a change to one
 * instance and a change to the whole series. The other maps each repeat choice to its rule and
 * checks how a default start is rounded.
 */
package com.obtatec.calendar.eventhelper;

import static com.obtatec.calendar.eventhelper.AgendaEventQueryTest.at;
import static com.obtatec.calendar.eventhelper.AgendaEventQueryTest.day;
import static com.obtatec.calendar.eventhelper.StoreTestSupport.settle;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EventHelperTest {
    private final EventHelper helper = new EventHelper(RuntimeEnvironment.getApplication());
    private final AgendaEventQuery query = new AgendaEventQuery(RuntimeEnvironment.getApplication());

    /** The batch reply: token and saved event id. */
    static class Saved implements Handler.Callback {
        int token;
        long id;
        boolean done;

        @Override
        public boolean handleMessage(Message msg) {
            token = msg.what;
            // The result is read as a Long event id.
            id = (Long) ((AsyncQueryOperation) msg.obj).result;
            done = true;
            return true;
        }
    }

    @Before
    public void setUp() {
        StoreTestSupport.reset();
    }

    @After
    public void tearDown() {
        StoreTestSupport.dropQueuedOperations();
    }

    private Saved save(CalendarEventModel model, CalendarEventModel original, int scope) throws Exception {
        Saved saved = new Saved();
        helper.saveEvent(model, original, scope, saved);
        settle(() -> saved.done);
        return saved;
    }

    /**
     * A range from one day to that same day returns that day's instances, so the end day is
     * included.
     */
    private ArrayList<CalendarEventModel> instances(int y, int m, int d, int y2, int m2, int d2) throws Exception {
        AgendaEventQueryTest.Result r = new AgendaEventQueryTest.Result();
        query.query(day(y, m, d), day(y2, m2, d2), r);
        return r.await().events;
    }

    @Test
    public void newEventThisInstanceAndAllInstancesSaveThroughBatches() throws Exception {
        CalendarEventModel model = new CalendarEventModel();
        model.mCalendarId = 1;
        model.mTitle = "Yoga";
        model.mStart = at(2024, 5, 6, 9);
        model.mEnd = at(2024, 5, 6, 10);
        model.mReminders.add(CalendarEventModel.ReminderEntry.valueOf(10, 1));
        // Type 2 is the weekday rule (BYDAY=MO,TU,WE,TH,FR in the table below).
        helper.updateRecurrence(2, model, 1);
        // A new event with scope 0 answers with token 7.
        Saved created = save(model, null, 0);  // the editor's scope for a new event
        assertEquals(7, created.token);

        ArrayList<CalendarEventModel> week = instances(2024, 5, 6, 2024, 5, 12);
        // 6 May 2024 is a Monday, so the week from 6 to 12 May holds the five weekday instances.
        assertEquals(5, week.size());
        assertEquals(created.id, week.get(0).mId);
        assertEquals(2, week.get(0).mRepeatCategory);
        assertEquals(1, week.get(0).mReminders.size());

        CalendarEventModel tuesday = week.get(1);
        // Tuesday's instance is queried again so the edited copy and the original are separate
        // objects.
        CalendarEventModel moved = instances(2024, 5, 7, 2024, 5, 7).get(0);
        moved.mTitle = "Yoga late";
        moved.mStart += 2 * 3600000L;
        moved.mEnd += 2 * 3600000L;
        // Changing only the selected instance answers with token 8. The week keeps five instances,
        // and Tuesday's now starts at 11:00, with the series id as its mOriginalId.
        Saved exception = save(moved, tuesday, EventHelper.MODIFY_SELECTED);
        assertEquals(8, exception.token);
        week = instances(2024, 5, 6, 2024, 5, 12);
        assertEquals(5, week.size());
        assertEquals("Yoga late", week.get(1).mTitle);
        assertEquals(at(2024, 5, 7, 11), week.get(1).mStart);
        assertEquals(created.id, week.get(1).mOriginalId);

        CalendarEventModel all = instances(2024, 5, 8, 2024, 5, 8).get(0);
        // Same reason as above: a separate original for Wednesday.
        CalendarEventModel original = instances(2024, 5, 8, 2024, 5, 8).get(0);
        all.mTitle = "Pilates";
        all.mStart += 3600000L;
        all.mEnd += 3600000L;
        all.mReminders = new ArrayList();
        // Changing the whole series answers with token 11 and keeps the series id. The one-hour
        // shift moves Monday's start from 9:00 to 10:00, and the empty list removes the stored
        // reminder.
        Saved updated = save(all, original, EventHelper.MODIFY_ALL);
        assertEquals(11, updated.token);
        assertEquals(created.id, updated.id);
        week = instances(2024, 5, 6, 2024, 5, 12);
        assertEquals(at(2024, 5, 6, 10), week.get(0).mStart);
        assertEquals("Pilates", week.get(0).mTitle);
        assertEquals(0, week.get(0).mReminders.size());
    }

    @Test
    public void repeatChoicesBecomeRules() {
        CalendarEventModel m = new CalendarEventModel();
        // The fifth Wednesday is the last one, so the monthly-by-weekday rule uses -1WE, while
        // monthly-by-date uses BYMONTHDAY=29.
        m.mStart = at(2024, 5, 29, 9); // the fifth Wednesday of May 2024
        String[] expected = {
                null, "FREQ=DAILY;WKST=MO", "FREQ=WEEKLY;WKST=MO;BYDAY=MO,TU,WE,TH,FR",
                "FREQ=WEEKLY;WKST=MO;BYDAY=WE", "FREQ=MONTHLY;WKST=MO;BYDAY=-1WE",
                "FREQ=MONTHLY;WKST=MO;BYMONTHDAY=29", "FREQ=YEARLY;WKST=MO", null,
                "FREQ=MONTHLY;WKST=MO", "FREQ=YEARLY;WKST=MO" };
        for (int type = 0; type < expected.length; type++) {
            // The rule is cleared before each type, since type 7 leaves an existing rule
            // unchanged, as checked next.
            m.mRrule = null;
            helper.updateRecurrence(type, m, 2);
            assertEquals("type " + type, expected[type], m.mRrule);
        }
        m.mRrule = "FREQ=DAILY;INTERVAL=3";
        helper.updateRecurrence(7, m, 2);
        assertEquals("FREQ=DAILY;INTERVAL=3", m.mRrule);

        // 8:59 rounds up to 9:00. Exactly 9:00 gives 9:30, the next half hour after it.
        assertEquals(at(2024, 5, 6, 9), helper.getDefaultStartMillis(at(2024, 5, 6, 8) + 59 * 60000L));
        assertEquals(at(2024, 5, 6, 9) + 1800000L, helper.getDefaultStartMillis(at(2024, 5, 6, 9)));
    }
}
