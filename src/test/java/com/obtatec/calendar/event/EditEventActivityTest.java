/*
 * Drives creating, editing and deleting events and the details screen through real activities, as
 * a user would, then reads the outcome back through the content provider. open() waits until the
 * editor has loaded its event and calendar accounts. dialog(), items(), pick() and ok() work on
 * whichever dialog was shown last, so each must follow the click that opens that dialog. click()
 * and save() run the main looper after each click so posted work finishes. stored() and titles()
 * turn provider rows into a string or list, so the tests compare what was saved, not only what the
 * screen shows.
 */
package com.obtatec.calendar.event;

import static com.obtatec.calendar.eventhelper.StoreTestSupport.insertEvent;
import static com.obtatec.calendar.eventhelper.StoreTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amigoui.widget.AmigoDatePicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.text.format.Time;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obtatec.calendar.CalendarMainActivity;
import com.obtatec.calendar.R;
import com.obtatec.calendar.eventhelper.CalendarEventModel;
import com.obtatec.calendar.eventhelper.SimpleDayEvent;
import com.obtatec.calendar.provider.EventsContract;
import com.obtatec.calendar.provider.EventsProvider;
import com.obtatec.calendar.provider.RemindersContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Creating and editing events (EditEventActivity with its helpers and DateFieldView) and the
 * details screen, driven as a user would, with the store checked through the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class EditEventActivityTest {
    /**
     * Millisecond spans. WEEK is the gap between instances of the weekly series used below.
     */
    private static final long HOUR = 3600000L;
    private static final long WEEK = 7 * 24 * HOUR;

    /**
     * Local wall-clock millis for a 1-based month; t.set takes it zero-based. For example at(2031,
     * 3, 5, 9) is 09:00 local on 5 March 2031. normalize(true) ignores the DST flag when it
     * resolves the time.
     */
    private static long at(int y, int m, int d, int h) {
        Time t = new Time();
        t.set(0, 0, h, d, m - 1, y);
        return t.normalize(true);
    }

    /**
     * setup() runs the activity through its start-up callbacks. For the editor it then waits until
     * mEvent is set and at least one calendar account is loaded, which the tests need before they
     * touch fields or the calendar picker.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        if (a instanceof EditEventActivity) {
            EditEventActivity e = (EditEventActivity) a;
            settle(() -> e.mEvent != null && !e.mCalendarAccounts.isEmpty());
        }
        return a;
    }

    /** The edit intent that agenda rows, cards and the details screen use for one instance. */
    private static Intent viewIntent(Class<?> cls, long id, long begin, long end) {
        // The tests pass id -1 to open the editor on a new event. The begin and end extras pick
        // the instance, and -1 for both leaves the times unset.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(EventsProvider.CONTENT_URI + "events/" + id));
        i.setClass(RuntimeEnvironment.getApplication(), cls);
        return i.putExtra("beginTime", begin).putExtra("endTime", end);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the labels of the latest dialog's list. Each adapter item is expected to be a String.
     */
    private static List<String> items() {
        ListAdapter adapter = ((ListView) shadowOf(dialog()).getView()).getAdapter();
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add((String) adapter.getItem(i));
        }
        return labels;
    }

    private static void pick(String label) {
        // On a missing label, the failure message lists the labels that were offered.
        int i = items().indexOf(label);
        assertTrue(label + " in " + items(), i >= 0);
        ((ListView) shadowOf(dialog()).getView()).performItemClick(null, i, i);
    }

    /**
     * Presses OK, then idles the main looper so the dialog's callbacks run before the next step.
     */
    private static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks in the content view first and falls back to the action bar's custom view, where the id
     * may sit instead.
     */
    private static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) {
            v = a.getActionBar().getCustomView().findViewById(id);
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(EditEventActivity a) throws Exception {
        click(a, R.id.save_button);
        // Moves the looper clock forward 1.1 s so work the save posts with a delay runs before the
        // finish check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(a.isFinishing());
    }

    private static Cursor query(Uri uri, String selection, String... args) {
        ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        // Instance queries are sorted by begin time so titles() returns them in time order. Other
        // tables use the provider's default order.
        return r.query(uri, null, selection, args, uri.getPath().contains("instances") ? "begin ASC" : null);
    }

    /** title|rrule|allDay|isLunar|reminder minutes of the stored events with this title. */
    private static String stored(String title) {
        try (Cursor c = query(EventsContract.CONTENT_URI, "title=?", title)) {
            if (!c.moveToFirst()) {
                return null;
            }
            String row = title + "|" + c.getString(c.getColumnIndex("rrule")) + "|" + c.getInt(c.getColumnIndex("allDay"))
                    + "|" + c.getInt(c.getColumnIndex("isLunar"));
            // Column 0 of the events row is used as the event id.
            try (Cursor r = query(RemindersContract.CONTENT_URI, "event_id=?", c.getString(0))) {
                while (r.moveToNext()) {
                    row += "|" + r.getInt(r.getColumnIndex("minutes"));
                }
            }
            return row;
        }
    }

    /** Titles of the instances between the two times, by start. */
    private static List<String> titles(long begin, long end) {
        List<String> titles = new ArrayList<String>();
        // The window is added as two path segments, begin then end in millis. Column 1 of each
        // instance row is read as its title.
        try (Cursor c = query(EventsContract.INSTANCES_URI.buildUpon().appendPath("" + begin).appendPath("" + end).build(), null)) {
            while (c.moveToNext()) {
                titles.add(c.getString(1));
            }
        }
        return titles;
    }

    @Test
    public void newEventFromMonthMenuIsSavedWithRuleAndReminder() throws Exception {
        CalendarMainActivity month = Robolectric.buildActivity(CalendarMainActivity.class).setup().get();
        shadowOf(month).clickMenuItem(R.id.action_new_event);
        // The menu item starts the editor, so the intent it sent is used to open it.
        EditEventActivity a = open(EditEventActivity.class, shadowOf(month).getNextStartedActivity());

        ((TextView) a.findViewById(R.id.edit_title)).setText("Piano");
        // The date panel takes a zero-based month, so updateDate(2031, 2, 5) is shown below as
        // 2031.03.05.
        click(a, R.id.option_start_layout);
        ((AmigoDatePicker) dialog().findViewById(R.id.date_field_date_panel)).updateDate(2031, 2, 5);
        TimePicker time = (TimePicker) dialog().findViewById(R.id.date_field_time_panel);
        time.setHour(18);
        time.setMinute(30);
        ok();
        assertEquals("2031.03.05", a.startDateText.getText().toString());
        assertEquals("18:30", a.startTimeText.getText().toString());
        // Only the hour is set here, to 20. The end keeps the 30 minutes, as the 20:30 check
        // shows.
        click(a, R.id.option_end_layout);
        ((TimePicker) dialog().findViewById(R.id.date_field_time_panel)).setHour(20);
        ok();
        assertEquals("20:30", a.endTimeText.getText().toString());

        click(a, R.id.repeat_row_button);
        // 5 March 2031 is a Wednesday, so this weekly choice is offered for the start date.
        pick("Weekly on Wed");
        click(a, R.id.reminder_row_button);
        pick("10 minutes before");
        assertEquals("Reminder: 10 minutes before", ((TextView) a.findViewById(R.id.reminder_row_button)).getText().toString());
        click(a, R.id.calendar_button);
        // Lets 300 ms pass before the calendar list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        pick("Local calendar");
        save(a);

        assertEquals("Event saved", ShadowToast.getTextOfLatestToast());
        settle(() -> stored("Piano") != null);
        // Fields: the rule with its weekday, not all-day (0), not lunar (0), and a 10-minute
        // reminder.
        assertEquals("Piano|FREQ=WEEKLY;WKST=SU;BYDAY=WE|0|0|10", stored("Piano"));
        // An instance one week later, on 12 March, shows that the provider expands the stored
        // rule.
        assertEquals(List.of("Piano"), titles(at(2031, 3, 12, 0), at(2031, 3, 13, 0)));
    }

    /** The switches swap the choices offered: all-day reminders, lunar repeats (Chinese only). */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void allDayAndLunarSwitchesSwapTheChoices() throws Exception {
        EditEventActivity a = open(EditEventActivity.class, viewIntent(EditEventActivity.class, -1, at(2031, 3, 5, 9), at(2031, 3, 5, 10)));
        // Under zh-rCN the lunar option row is visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.lunar_option_layout).getVisibility());
        ((TextView) a.findViewById(R.id.edit_title)).setText("祭祖");
        // With all-day on, the reminder list holds 5 choices. The one picked is a day before at
        // 9:00, which for a midnight start is 1440 - 540 = 900 minutes, as stored below.
        click(a, R.id.switcher_allday_option);
        click(a, R.id.add_reminder_button);
        assertEquals(5, items().size());
        pick("提前1天9:00");
        // With lunar on, the repeat list opens with no repeat and then monthly lunar. The third
        // choice is the yearly lunar one that the label check below confirms.
        click(a, R.id.switcher_lunar_option);
        click(a, R.id.repeat_row_button);
        assertEquals("不重复", items().get(0));
        assertEquals("每个农历月", items().get(1));
        pick(items().get(2));
        assertTrue(((TextView) a.findViewById(R.id.repeat_row_button)).getText().toString().contains("每年农历"));
        save(a);
        settle(() -> stored("祭祖") != null);
        // FREQ=YEARLY with all-day 1 and lunar 1, and the 900-minute reminder.
        assertEquals("祭祖|FREQ=YEARLY;WKST=SU|1|1|900", stored("祭祖"));
    }

    /** West of UTC an all-day event (stored at UTC midnight) shows and keeps its own date. */
    @Test
    public void allDayEventKeepsItsDateWhenEditedWestOfUtc() throws Exception {
        // The default zone is changed for this test and put back in finally, so later tests keep
        // their own zone.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
        try {
            // UTC midnight on 5 March is the evening of 4 March in New York. The editor must still
            // show 2031.03.05 and save the same DTSTART.
            long start = java.time.LocalDate.of(2031, 3, 5).atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli();
            long id = insertEvent("Holiday", start, start + 24 * HOUR, true, null, false);
            EditEventActivity a = open(EditEventActivity.class, viewIntent(EditEventActivity.class, id, start, start + 24 * HOUR));
            assertEquals("2031.03.05", a.startDateText.getText().toString());
            ((TextView) a.findViewById(R.id.edit_title)).setText("Holiday 2");
            save(a);
            settle(() -> stored("Holiday 2") != null);
            try (Cursor c = query(EventsContract.CONTENT_URI, "title=?", "Holiday 2")) {
                c.moveToFirst();
                assertEquals(start, c.getLong(c.getColumnIndex(EventsContract.DTSTART)));
            }
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void backOnNewEventWithoutTitleAbandonsIt() throws Exception {
        EditEventActivity a = open(EditEventActivity.class, viewIntent(EditEventActivity.class, -1, -1, -1));
        // A new event with an empty title is abandoned on back: the editor finishes, a toast
        // explains, and no row is written.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals("Event without a title was not saved", ShadowToast.getTextOfLatestToast());
        try (Cursor c = query(EventsContract.CONTENT_URI, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void detailsFromDayCardShowsEventAndEditChangesIt() throws Exception {
        long start = at(2031, 3, 5, 9);
        long id = insertEvent("Dentist", start, start + HOUR, false, null, false);
        CalendarEventModel model = new CalendarEventModel();
        model.mId = id;
        model.mStart = start;
        model.mEnd = start + HOUR;
        ArrayList cards = new ArrayList();
        Time day = new Time();
        day.set(start);
        // Builds the day cards for 5 March from a model that has only id and times set. The card's
        // prepare() on a plain host activity starts the details screen.
        SimpleDayEvent.createEventItems(RuntimeEnvironment.getApplication(), new ArrayList(List.of(model)), cards, day);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ((SimpleDayEvent) cards.get(0)).prepare(host);

        EventDetailsAcitivity details = open(EventDetailsAcitivity.class, shadowOf(host).getNextStartedActivity());
        TextView title = (TextView) details.findViewById(R.id.details_title);
        // The details load after the screen opens, so the test waits for the title.
        settle(() -> title.getText().toString().equals("Dentist"));
        assertEquals("Does not repeat", ((TextView) details.findViewById(R.id.details_repeat)).getText().toString());

        click(details, R.id.details_edit_button);
        EditEventActivity edit = open(EditEventActivity.class, shadowOf(details).getNextStartedActivity());
        ((TextView) edit.findViewById(R.id.edit_title)).setText("Dentist 2");
        save(edit);
        settle(() -> stored("Dentist 2") != null);
        // Editing renames the same event, so the old title no longer matches any row.
        assertNull(stored("Dentist"));
    }

    @Test
    public void scopeDialogChangesOneInstanceOrTheSeries() throws Exception {
        long start = at(2031, 3, 5, 9);
        // A weekly series of three instances at start, start + WEEK and start + 2 * WEEK.
        long id = insertEvent("Run", start, start + HOUR, false, "FREQ=WEEKLY;COUNT=3", false);

        // Opening an instance of a repeating event shows the scope dialog first.
        EditEventActivity a = open(EditEventActivity.class, viewIntent(EditEventActivity.class, id, start + WEEK, start + WEEK + HOUR));
        assertEquals(List.of("Only this event", "All events in the series"), items());
        ok(); // the first item, "only this", is preselected
        ((TextView) a.findViewById(R.id.edit_title)).setText("Run late");
        save(a);
        // Only the second instance was renamed; in time order the list is Run, Run late, Run.
        settle(() -> titles(start, start + 3 * WEEK).equals(List.of("Run", "Run late", "Run")));

        // The third instance with series scope renames the series. The second instance, already
        // changed alone, keeps Run late.
        a = open(EditEventActivity.class, viewIntent(EditEventActivity.class, id, start + 2 * WEEK, start + 2 * WEEK + HOUR));
        pick("All events in the series");
        ok();
        ((TextView) a.findViewById(R.id.edit_title)).setText("Swim");
        save(a);
        settle(() -> titles(start, start + 3 * WEEK).equals(List.of("Swim", "Run late", "Swim")));

        a = open(EditEventActivity.class, viewIntent(EditEventActivity.class, id, start, start + HOUR));
        // Cancelling the scope dialog closes the editor without saving.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void deleteRemovesOneInstanceOrTheWholeEvent() throws Exception {
        long start = at(2031, 3, 5, 9);
        long id = insertEvent("Class", start, start + HOUR, false, "FREQ=WEEKLY;COUNT=3", false);
        EventDetailsAcitivity d = open(EventDetailsAcitivity.class, viewIntent(EventDetailsAcitivity.class, id, start + WEEK, start + WEEK + HOUR));
        // The delete button is enabled only once the event has loaded, so the test waits for it.
        settle(() -> d.findViewById(R.id.details_delete_button).isEnabled());
        click(d, R.id.details_delete_button);
        ok(); // "only this" preselected
        assertTrue(d.isFinishing());
        // Deleting the second instance alone leaves the other two.
        settle(() -> titles(start, start + 3 * WEEK).equals(List.of("Class", "Class")));

        EventDetailsAcitivity all = open(EventDetailsAcitivity.class, viewIntent(EventDetailsAcitivity.class, id, start, start + HOUR));
        settle(() -> all.findViewById(R.id.details_delete_button).isEnabled());
        click(all, R.id.details_delete_button);
        pick("All events in the series");
        ok();
        // With series scope, no instance remains in the window.
        settle(() -> titles(start, start + 3 * WEEK).isEmpty());
    }

    /** End stays after start; moving the start keeps the duration; title and notes are capped. */
    @Test
    public void timeAndLengthRules() throws Exception {
        EditEventActivity a = open(EditEventActivity.class, viewIntent(EditEventActivity.class, -1, at(2031, 3, 5, 9), at(2031, 3, 5, 10)));
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(at(2031, 3, 6, 9));
        // Moving the start from 5 March 9:00 to 6 March 9:00 moves the end to 10:00, which keeps
        // the one-hour length.
        new DateSetListener(a, a.startLayout).onDateTimeSet(c);
        assertEquals(at(2031, 3, 6, 10), a.mEndTime.toMillis(true));
        c.setTimeInMillis(at(2031, 3, 6, 7));
        new DateSetListener(a, a.endLayout).onDateTimeSet(c);
        // An end of 7:00, before the 9:00 start, comes back as the start time, 9:00.
        assertEquals(at(2031, 3, 6, 9), a.mEndTime.toMillis(true));

        String longText = "x".repeat(600);
        ((TextView) a.findViewById(R.id.edit_title)).setText(longText);
        ((TextView) a.findViewById(R.id.edit_description)).setText(longText);
        // 600 characters are typed. The title keeps 100 and the notes keep 500.
        assertEquals(100, ((TextView) a.findViewById(R.id.edit_title)).getText().length());
        assertEquals(500, ((TextView) a.findViewById(R.id.edit_description)).getText().length());
    }
}
