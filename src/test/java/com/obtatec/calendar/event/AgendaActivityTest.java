/*
 * Robolectric tests for the agenda list: events go into a reset store, AgendaActivity is opened,
 * and the adapter's rows are read back as day headers and event titles. open() waits through
 * settle until rows exist or the empty view shows. rows() writes each header as "H" plus its day
 * offset from today, so the expected lists read as offsets. The tests drive paging, a pause and
 * resume, replacing the pager on reload, refresh after a store change, search, date jumps, row and
 * menu actions, and clearing a calendar through ClearableCalendarsActivity. idle() moves the
 * paused main looper on wherever work is run on it later.
 */
package com.obtatec.calendar.event;

import static com.obtatec.calendar.eventhelper.StoreTestSupport.insertEvent;
import static com.obtatec.calendar.eventhelper.StoreTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Time;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.obtatec.calendar.R;
import com.obtatec.calendar.eventhelper.CalendarEventModel;
import com.obtatec.calendar.eventhelper.StoreTestSupport;
import com.obtatec.calendar.provider.EventsContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgendaActivityTest {
    /**
     * One hour in milliseconds: 60 × 60 × 1000.
     */
    private static final long HOUR = 3600000L;

    @Before
    public void setUp() {
        // Each test starts from a reset store, so the exact row counts below count only the events
        // that test inserts.
        StoreTestSupport.reset();
    }

    @After
    public void tearDown() {
        // Operations still queued when a test ends are dropped so that they do not land in the
        // next test.
        StoreTestSupport.dropQueuedOperations();
    }

    /** Local millis of hour:00 on the day offset days from today. */
    private static long day(int offset, int hour) {
        // Calendar is lenient, so a day-of-month past either end, such as 0 or 35, rolls into the
        // neighbouring month.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH),
                c.get(java.util.Calendar.DAY_OF_MONTH) + offset, hour, 0, 0);
        // Clearing the milliseconds makes repeated calls return equal values, and the beginTime
        // comparison in the details test depends on this.
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static int julian(long millis) {
        // TimeZone.getOffset gives milliseconds but getJulianDay takes seconds, hence the
        // division; the offset is taken at the instant itself so that days near a daylight-saving
        // change still map correctly.
        return Time.getJulianDay(millis, java.util.TimeZone.getDefault().getOffset(millis) / 1000);
    }

    private static AgendaActivity open() throws Exception {
        ActivityController<AgendaActivity> c = Robolectric.buildActivity(AgendaActivity.class).setup();
        AgendaActivity a = c.get();
        settle(() -> a.adapter.getCount() > 0 || a.findViewById(R.id.no_event_view).getVisibility() == View.VISIBLE);
        return a;
    }

    /** "H<day offset>" for headers, titles for events. */
    private static List<String> rows(AgendaActivity a) {
        List<String> rows = new ArrayList<String>();
        // Noon fixes today's Julian day as the reference, so a header from three days back reads
        // H-3.
        int today = julian(day(0, 12));
        for (int i = 0; i < a.adapter.getCount(); i++) {
            AgendaItem item = a.adapter.getItemAt(i);
            // Every row that is not a header is read as an event and recorded by its title.
            rows.add(item.mType == AgendaAdapter.VIEW_TYPE_HEADER ? "H" + (item.julianDay - today) : item.event.mTitle);
        }
        return rows;
    }

    private static void idle(long millis) {
        // This moves the main looper's clock forward by the given time and runs the work scheduled
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void putEvents() {
        insertEvent("Past lunch", day(-3, 12), day(-3, 13), false, null, false);
        insertEvent("Standup", day(0, 12), day(0, 12) + HOUR / 2, false, null, false);
        insertEvent("Dentist", day(1, 10), day(1, 11), false, null, false);
        // COUNT=2 with a weekly rule gives occurrences on days 2 and 9, hence the two Team meeting
        // rows under H2 and H9.
        insertEvent("Team meeting", day(2, 9), day(2, 10), false, "FREQ=WEEKLY;COUNT=2", false);
    }

    @Test
    public void listsEventsUnderDayHeadersPastAndFuture() throws Exception {
        putEvents();
        AgendaActivity a = open();
        // Five days with one event each (-3, 0, 1, 2 and 9) give 5 headers and 5 events, 10 rows
        // in all.
        settle(() -> rows(a).size() == 10);
        assertEquals(List.of("H-3", "Past lunch", "H0", "Standup", "H1", "Dentist", "H2", "Team meeting",
                "H9", "Team meeting"), rows(a));
        // Index 2 is today's header, H0, which follows the H-3 header and its event.
        assertEquals(2, a.selectionIndex);
        assertEquals(View.VISIBLE, a.listView.getVisibility());
    }

    @Test
    public void pagesLoadUntilAPageComesBackShort() throws Exception {
        // Thirty daily occurrences give 30 headers and 30 events, 60 rows in all.
        insertEvent("Daily", day(0, 8), day(0, 9), false, "FREQ=DAILY;COUNT=30", false);
        AgendaActivity a = open();
        // 20 rows, then a page of 100 that brings the last 10 and ends the range.
        settle(() -> a.adapter.getCount() == 60);
        // Row 59, the last, is the thirtieth occurrence.
        assertEquals("Daily", rows(a).get(59));
    }

    /** Paused and resumed before the first page comes back: both ranges still load to the end. */
    @Test
    public void pauseAndResumeDuringTheFirstPageStillLoadsEverything() throws Exception {
        insertEvent("Past lunch", day(-3, 12), day(-3, 13), false, null, false);
        insertEvent("Daily", day(0, 8), day(0, 9), false, "FREQ=DAILY;COUNT=30", false);
        AgendaActivity a = Robolectric.buildActivity(AgendaActivity.class).setup().pause().resume().get();
        // 62 = 60 future rows + the H-3 header and its event, so the past range loaded too despite
        // the pause.
        settle(() -> a.adapter.getCount() == 62);
        // Index 1 is the past event, right after its H-3 header.
        assertEquals("Past lunch", rows(a).get(1));
    }

    /** The page of a pager that reload replaced while its query ran is dropped. */
    @Test
    public void pageOfAReplacedPagerIsDropped() throws Exception {
        AgendaLoader loader = new AgendaLoader(open());
        // setupLoaders creates futureLoader; reload then replaces it, which leaves old as a pager
        // the loader no longer uses.
        loader.setupLoaders();
        AgendaPager old = loader.futureLoader;
        loader.reload();
        CalendarEventModel deleted = new CalendarEventModel();
        // A result delivered for the old pager, even a non-empty one, adds nothing to
        // loadedEvents.
        new AgendaLoaderQueryListener(loader, old).onQueryCompleted(new ArrayList(List.of(deleted)));
        assertTrue(loader.loadedEvents.isEmpty());
    }

    @Test
    public void storeChangeRefreshesTheList() throws Exception {
        putEvents();
        AgendaActivity a = open();
        settle(() -> rows(a).size() == 10);
        insertEvent("Late addition", day(4, 9), day(4, 10), false, null, false);
        // The refresh after a store change runs on the main looper, so its clock is moved on
        // before the test waits for the new row.
        idle(300);
        settle(() -> rows(a).contains("Late addition"));
    }

    @Test
    public void searchShowsMatchesAndBackLeavesSearch() throws Exception {
        putEvents();
        AgendaActivity a = open();
        settle(() -> rows(a).size() == 10);
        shadowOf(a).clickMenuItem(R.id.search);
        // "dent" matches Dentist despite the case difference, so the result is just its header and
        // its event.
        a.searchView.setQuery("dent", false);
        // Moving the looper clock on lets the query's scheduled work run.
        idle(150);
        settle(() -> rows(a).equals(List.of("H1", "Dentist")));
        // Back during a search leaves the search and restores all 10 rows instead of finishing the
        // activity.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, rows(a).size());
        assertFalse(a.isFinishing());
    }

    @Test
    public void chooseDateAndTodayMoveTheList() throws Exception {
        // Events fall on even offsets from -20 to 20, which is 21 days, each with a header and one
        // event, 42 rows in all.
        for (int i = -20; i <= 20; i += 2) {
            insertEvent("Day " + i, day(i, 9), day(i, 10), false, null, false);
        }
        AgendaActivity a = open();
        settle(() -> a.adapter.getCount() == 42);
        shadowOf(a).clickMenuItem(R.id.choose_date);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Day 7 has no events: the list moves to the next day with events, day 8.
        Time target = new Time();
        target.set(day(7, 9));
        ((amigoui.app.t) picker).updateDate(target.year, target.month, target.monthDay);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // getPositionForTime gives the row the list moved to for the picked day, which is the H8
        // header.
        int position = a.adapter.getPositionForTime(target);
        assertEquals("H8", rows(a).get(position));
        // Outside touch mode the list selects the day's first event row rather than its header.
        assertEquals(julian(day(8, 9)), a.adapter.getItemAt(a.listView.getFirstVisiblePosition()).julianDay);

        // The toback_btn in the action bar's custom view brings the list back to today.
        View today = a.getAmigoActionBar().getCustomView().findViewById(R.id.toback_btn);
        today.performClick();
        idle(100);
        assertEquals(julian(day(0, 9)), a.adapter.getItemAt(a.listView.getFirstVisiblePosition()).julianDay);
    }

    @Test
    public void rowOpensDetailsAndCreateOpensTheEditor() throws Exception {
        long id = insertEvent("Dentist", day(1, 10), day(1, 11), false, null, false);
        AgendaActivity a = open();
        settle(() -> rows(a).contains("Dentist"));
        int position = rows(a).indexOf("Dentist");
        View row = a.adapter.getView(position, null, a.listView);
        row.performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(EventDetailsAcitivity.class.getName(), details.getComponent().getClassName());
        // The details intent's data ends with events/<id> of the inserted row, and its beginTime
        // is the occurrence's start.
        assertTrue(details.getData().toString().endsWith("events/" + id));
        assertEquals(day(1, 10), details.getLongExtra("beginTime", 0));

        shadowOf(a).clickMenuItem(R.id.create);
        Intent create = shadowOf(a).getNextStartedActivity();
        assertEquals(EditEventActivity.class.getName(), create.getComponent().getClassName());
        // Create passes beginTime -1, so the editor gets no preset time.
        assertEquals(-1, create.getLongExtra("beginTime", 0));
    }

    @Test
    public void noEventsShowsTheEmptyView() throws Exception {
        AgendaActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_event_view).getVisibility());
        assertEquals(View.GONE, a.listView.getVisibility());
    }

    @Test
    public void clearEventsDeletesTheSelectedCalendarsEvents() throws Exception {
        putEvents();
        AgendaActivity agenda = open();
        settle(() -> rows(agenda).size() == 10);
        shadowOf(agenda).clickMenuItem(R.id.clear_event);
        Intent intent = shadowOf(agenda).getNextStartedActivity();
        ClearableCalendarsActivity clear = Robolectric.buildActivity(ClearableCalendarsActivity.class, intent)
                .setup().get();
        android.widget.ListView list = (android.widget.ListView) clear.findViewById(2131689641);
        settle(() -> list.getAdapter().getCount() == 1);
        // The clear button stays disabled until a calendar in the list is checked.
        assertFalse(clear.clearButton.isEnabled());
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        assertTrue(clear.clearButton.isEnabled());
        clear.clearButton.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A progress dialog shows while the deletion runs and is gone by the time the activity
        // finishes.
        assertTrue(clear.progressDialog.isShowing());
        settle(clear::isFinishing);
        assertFalse(clear.progressDialog.isShowing());

        android.database.Cursor c = clear.getContentResolver().query(EventsContract.CONTENT_URI, null, null, null, null);
        // The store is empty afterwards because the only listed calendar, which held every event,
        // was cleared.
        assertEquals(0, c.getCount());
        c.close();
        // The agenda, still open behind, notices the deletion and switches to its empty view.
        idle(300);
        settle(() -> agenda.findViewById(R.id.no_event_view).getVisibility() == View.VISIBLE);
    }
}
