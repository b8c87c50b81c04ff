/*
 * Robolectric tests, in a Simplified Chinese locale, for the day view. GNDayActivity pages one day
 * per GNDayEventPage, and each page uses its day index as its view id and is filled through an
 * adapter of cards. Tests insert events into the store, open the activity on a day and wait with
 * settle until the adapter fills. They then check the header texts, which card types appear, the
 * screens that cards and menu items start, and the today button. Further tests cover loads queued
 * on a separate DayEventLoader and call DayLoadRequest directly to check the cards that follow the
 * settings.
 */
package com.obtatec.calendar.day;

import static com.obtatec.calendar.eventhelper.StoreTestSupport.insertEvent;
import static com.obtatec.calendar.eventhelper.StoreTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.calendar.EventLoader;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.obtatec.calendar.almanac.AlmanacCard;
import com.obtatec.calendar.almanac.GNAlmanacActivity;
import com.obtatec.calendar.citylimit.LimitDayEvent;
import com.obtatec.calendar.day.card.PartnerCard;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.event.EditEventActivity;
import com.obtatec.calendar.event.EventDetailsAcitivity;
import com.obtatec.calendar.holiday.HolidayCache;
import com.obtatec.calendar.horoscope.HoroscopeCard;
import com.obtatec.calendar.inveno.InvenoCard;
import com.obtatec.calendar.lunar.LunarUtil;
import com.obtatec.calendar.pressure.PressureConfigParser;
import com.obtatec.calendar.setting.SettingsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class GNDayActivityTest {

    static GNDayEventPage page(GNDayActivity activity, Time day) {
        // Pages use TimeUtils.getDayIndex(day) as their view id, so this returns null for a day
        // whose page the pager has not created.
        return activity.viewPager.findViewById(TimeUtils.getDayIndex(day));
    }

    static ArrayList<Object> cards(GNDayEventPage page) {
        ArrayList<Object> cards = new ArrayList<>();
        // This snapshots the adapter's items at the moment of the call; callers poll it again
        // through settle because loads keep changing the adapter.
        for (int i = 0; i < page.eventAdapter.getCount(); i++) {
            cards.add(page.eventAdapter.getItem(i));
        }
        return cards;
    }

    static boolean hasCard(ArrayList<?> cards, Class<?> type) {
        // isInstance matches subclasses as well as the exact class.
        return cards.stream().anyMatch(type::isInstance);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy mode makes a bitmap of anything
    public void showsTheDayItsCardsAndTodayButtonAndStartsEvents() throws Exception {
        Time day = TimeUtils.getCurrentTime();
        // Time.set takes second, minute, hour, monthDay, month and year, so this is midnight three
        // days ahead; an overflow such as 30 June + 3 is rolled into 3 July by normalize, which
        // also returns the millis.
        day.set(0, 0, 0, day.monthDay + 3, day.month, day.year);
        long midnight = day.normalize(true);
        // This 09:00–10:00 event is the only store event on that day, and the assertion below
        // expects it as the first card.
        insertEvent("周会", midnight + 9 * DateUtils.HOUR_IN_MILLIS, midnight + 10 * DateUtils.HOUR_IN_MILLIS, false, null, false);

        // beginTime in the intent chooses which day page the activity opens on.
        GNDayActivity activity = Robolectric.buildActivity(GNDayActivity.class,
                new Intent().putExtra("beginTime", midnight)).setup().get();
        GNDayEventPage page = page(activity, day);
        settle(() -> page.eventAdapter.getCount() > 0);

        // The title bar shows the month of the shown day, and the page shows the day number, the
        // weekday range and the lunar text.
        assertEquals(Utils.formatMonth(activity, day),
                ((TextView) activity.findViewById(R.id.day_title)).getText().toString());
        assertEquals(String.valueOf(day.monthDay), page.dayNumberView.getText().toString());
        assertEquals(Utils.formatDateRange(activity, midnight, midnight, DateUtils.FORMAT_SHOW_WEEKDAY),
                page.dateRangeView.getText().toString());
        assertEquals(LunarUtil.getLunarTimeText(activity, day), page.lunarView.getText().toString());
        ArrayList<Object> cards = cards(page);
        assertEquals("周会", ((DayCard) cards.get(0)).getTitle().toString());
        assertTrue(hasCard(cards, AlmanacCard.class));
        assertTrue(hasCard(cards, HoroscopeCard.class));
        assertTrue(hasCard(cards, PartnerCard.class));
        assertFalse(hasCard(cards, InvenoCard.class)); // news only on today
        assertFalse(hasCard(cards, LimitDayEvent.class)); // the reminder is off by default

        // Cards open their screens.
        ListView list = page.findViewById(R.id.event_list);
        ShadowActivity shadow = shadowOf(activity);
        // Building row 0 through the list's adapter gives the view for the first card, the event,
        // without laying the list out.
        View row = list.getAdapter().getView(0, null, list);
        // The event's type icon is decoded as a bitmap.
        assertNotNull(((BitmapDrawable) row.findViewById(R.id.other_icon).getBackground()).getBitmap());
        row.performClick();
        Intent details = shadow.getNextStartedActivity();
        assertEquals(EventDetailsAcitivity.class.getName(), details.getComponent().getClassName());
        // The test finds the almanac card's index in the snapshot and clicks the row built at that
        // index.
        list.getAdapter().getView(cards.indexOf(cards.stream()
                .filter(AlmanacCard.class::isInstance).findFirst().get()), null, list).performClick();
        assertEquals(GNAlmanacActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // A new event in the store shows up on the page.
        insertEvent("晚饭", midnight + 18 * DateUtils.HOUR_IN_MILLIS, midnight + 19 * DateUtils.HOUR_IN_MILLIS, false, null, false);
        // The page picks up the insert while it stays open; every card is read as a DayCard and
        // its title goes through String.valueOf because getTitle returns a CharSequence.
        settle(() -> cards(page).stream().anyMatch(c -> "晚饭".equals(String.valueOf(((DayCard) c).getTitle()))));

        // The new-event item starts an event on the shown day.
        shadow.clickMenuItem(R.id.action_today);
        Intent edit = shadow.getNextStartedActivity();
        assertEquals(EditEventActivity.class.getName(), edit.getComponent().getClassName());
        // The editor's beginTime falls on the shown day, three days ahead, not on today.
        assertTrue(TimeUtils.isSameDay(midnight, edit.getLongExtra("beginTime", -1)));

        // The today button goes to today, where it hides.
        assertEquals(View.VISIBLE, activity.todayButton.getVisibility());
        // The button is visible at first because the shown day is not today.
        activity.todayButton.performClick();
        // Idling runs the posted page change before the current item is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TimeUtils.getDayIndex(TimeUtils.getCurrentTime()), activity.viewPager.getCurrentItem());
        assertEquals(View.INVISIBLE, activity.todayButton.getVisibility());
    }

    @Test
    public void opensOnTodayWithoutATime() {
        // An agenda action with no beginTime opens on today, where the today button stays hidden.
        GNDayActivity activity = Robolectric.buildActivity(GNDayActivity.class,
                new Intent(PressureConfigParser.ACTION_CURDAY_AGENDA)).setup().get();
        assertEquals(TimeUtils.getDayIndex(TimeUtils.getCurrentTime()), activity.viewPager.getCurrentItem());
        assertEquals(View.INVISIBLE, activity.todayButton.getVisibility());
    }

    @Test
    public void thePageKeepsItsLayoutAttributes() {
        // A 7px top padding passed as an attribute must survive the two-argument constructor, the
        // one layout inflation uses.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.paddingTop, "7px").build();
        assertEquals(7, new GNDayEventPage(RuntimeEnvironment.getApplication(), attrs).getPaddingTop());
    }

    @Test
    public void pagesWhoseLoadsPileUpAreEachFilled() throws Exception {
        GNDayActivity activity = Robolectric.buildActivity(GNDayActivity.class).setup().get();
        // Once today is shown, the pages beside it have been emptied and are left alone.
        settle(() -> cards(page(activity, TimeUtils.getCurrentTime())).size() > 0);
        int today = TimeUtils.getDayIndex(TimeUtils.getCurrentTime());
        GNDayEventPage[] pages = { activity.viewPager.findViewById(today - 1),
                activity.viewPager.findViewById(today + 1) };
        // As after two quick swipes, both pages queue their loads before the loader thread runs.
        DayEventLoader loader = new DayEventLoader(activity);
        // The loader here is separate from the activity's and its thread is not running yet, so
        // both pages' requests wait in its queue.
        for (GNDayEventPage page : pages) {
            page.bindPage(page.getId(), loader);
            // Each page first gets an empty result, so any cards found at the end can only come
            // from the queued loads.
            page.onQueryCompleted(new ArrayList());
        }
        // Starting the thread only after both pages have queued reproduces the pile-up; both pages
        // must fill, not only the last one to queue.
        loader.startBackgroundThread();
        settle(() -> cards(pages[0]).size() > 0 && cards(pages[1]).size() > 0);
        // Stopping the thread keeps it from running on past this test.
        loader.stopBackgroundThread();
    }

    @Test
    public void extraCardsFollowTheirSettingsAndDays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The loader is built on the application context and only serves the requests below, which
        // run on the test thread.
        EventLoader loader = new EventLoader(context);
        Time monday = new Time();
        monday.set(0, 0, 0, 15, 5, 2026); // Monday 15 June 2026: rule "2/7" on Mondays
        Time sunday = new Time();
        sunday.set(0, 0, 0, 14, 5, 2026);
        Time dragonBoat = new Time();
        dragonBoat.set(0, 0, 0, 19, 5, 2026); // a Friday and a public holiday
        // The holiday is looked up by the Julian day of 19 June 2026, computed from its local
        // millis and its gmtoff in seconds.
        int holiday = Time.getJulianDay(dragonBoat.normalize(true), dragonBoat.gmtoff);
        // The test waits until the cache marks that day as a holiday; otherwise the Friday would
        // count as a restricted day and the loop below would fail.
        settle(() -> HolidayCache.getInstance().getType(holiday) == HolidayCache.TYPE_HOLIDAY);

        // commit() writes immediately, so the requests below see the driving reminder on and the
        // history and almanac settings off.
        SettingsPrefs.getSharedPreferences(context).edit()
                .putBoolean("preference_driving_restrictions_remind_enable", true)
                .putBoolean("preference_show_the_history_of_today", false)
                .putBoolean("preference_show_almanac", false).commit();
        ArrayList<Object> cards = new ArrayList<>();
        // processRequest fills the list before it returns, so the callback can be a no-op and the
        // list is read directly.
        new DayLoadRequest(cards, monday, () -> { }, null).processRequest(loader);
        DayCard limit = (DayCard) cards.stream().filter(LimitDayEvent.class::isInstance).findFirst().get();
        // The Monday card's title contains the rule written as "2 / 7", with spaces around the
        // slash.
        assertTrue(limit.getTitle().toString().contains("2 / 7"));
        assertFalse(hasCard(cards, PartnerCard.class));
        assertFalse(hasCard(cards, AlmanacCard.class));
        assertTrue(hasCard(cards, HoroscopeCard.class));
        // The Sunday and the holiday Friday both get no restriction card even though the reminder
        // is on.
        for (Time free : new Time[] {sunday, dragonBoat}) {
            cards.clear();
            new DayLoadRequest(cards, free, () -> { }, null).processRequest(loader);
            assertFalse(hasCard(cards, LimitDayEvent.class));
        }
        cards.clear();
        // Today adds an InvenoCard, which the day three ahead in the first test lacked.
        new DayLoadRequest(cards, TimeUtils.getCurrentTime(), () -> { }, null).processRequest(loader);
        assertTrue(hasCard(cards, InvenoCard.class));
    }
}
