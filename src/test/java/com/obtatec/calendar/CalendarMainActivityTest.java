/*
 * Robolectric tests of the main month screen. The first stores an event, builds
 * CalendarMainActivity, waits with settle until a week row shows it, then checks the title, each
 * day's lunar or festival text and that tapping the day starts the day screen; the others check
 * the menu, the constellation callback and the cover's contrast.
 */
package com.obtatec.calendar;

import static com.obtatec.calendar.eventhelper.StoreTestSupport.insertEvent;
import static com.obtatec.calendar.eventhelper.StoreTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.calendar.R;
import com.android.calendar.Utils;
import com.obtatec.calendar.day.GNDayActivity;
import com.obtatec.calendar.display.CalendarSettingsWatcher;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.event.AgendaActivity;
import com.obtatec.calendar.event.EditEventActivity;
import com.obtatec.calendar.lifehelper.LifeHelperAcitivity;
import com.obtatec.calendar.lunar.LunarUtil;
import com.obtatec.calendar.month.MonthWeekEventsView;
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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class CalendarMainActivityTest {

    /** The page the pager shows: the one whose left edge is at the pager's scroll position. */
    static View currentPage(ViewPager pager) {
        // ViewPager lays its pages side by side and scrolls to the selected one, so only that
        // page's left edge equals scrollX; neighbouring pages sit a page width away.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no current page");
    }

    static List<MonthWeekEventsView> rows(View page) {
        ViewGroup grid = page.findViewById(R.id.event_list_contain);
        List<MonthWeekEventsView> rows = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            rows.add((MonthWeekEventsView) grid.getChildAt(i));
        }
        return rows;
    }

    /** The texts a view draws itself, in drawing order. */
    static List<String> drawnTexts(View view) {
        List<String> texts = new ArrayList<>();
        // The 1x1 bitmap only gives the canvas a target; just this drawText overload records, so
        // texts drawn through the other overloads are not listed.
        view.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void opensOnTheCurrentMonthWithItsDaysEventsAndDayScreen() throws Exception {
        Time today = TimeUtils.getCurrentTime();
        Time eventDay = new Time();
        // The event goes at 10:00 on the 20th when today is before the 15th, else on the 5th, so
        // it lies in this month and never on today; today the 3rd gives the 20th.
        eventDay.set(0, 0, 10, today.monthDay < 15 ? 20 : 5, today.month, today.year);
        long start = eventDay.normalize(true);
        insertEvent("月会", start, start + DateUtils.HOUR_IN_MILLIS, false, null, false);

        CalendarMainActivity activity = Robolectric.buildActivity(CalendarMainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.month_pager);
        assertEquals(TimeUtils.timeToPosition(today), pager.getCurrentItem());
        View page = currentPage(pager);
        // The event's Julian day in the local zone; minus a row's first Julian day it gives the
        // column, 0 to 6 for the row holding it.
        int eventJulian = Time.getJulianDay(start, eventDay.gmtoff);
        // settle keeps running until some row marks the event's day; rows not holding it get a
        // column outside 0 to 6.
        settle(() -> rows(page).stream()
                .anyMatch(row -> row.hasEventsOnDay(eventJulian - row.getFirstJulianDay())));

        Time month = TimeUtils.getMonthTime(pager.getCurrentItem());
        assertEquals(Utils.formatMonth(activity, month),
                ((TextView) page.findViewById(R.id.month_title)).getText().toString());
        // The rows show the month's days in order, each with its lunar or festival text.
        List<String> drawn = new ArrayList<>();
        for (MonthWeekEventsView row : rows(page)) {
            drawn.addAll(drawnTexts(row));
        }
        // Each day number must be drawn, directly followed by that date's lunar or festival text;
        // indexOf takes its first occurrence.
        int days = month.getActualMaximum(Time.MONTH_DAY);
        for (int d = 1; d <= days; d++) {
            Time t = new Time(month);
            t.monthDay = d;
            t.normalize(true);
            int at = drawn.indexOf(String.valueOf(d));
            assertTrue("day " + d, at >= 0);
            assertEquals(LunarUtil.getLunarMonthDayOrFestivalAt(t), drawn.get(at + 1));
        }

        // Tapping the event's day opens the day screen on it, for a result.
        MonthWeekEventsView eventRow = null;
        for (MonthWeekEventsView row : rows(page)) {
            int col = eventJulian - row.getFirstJulianDay();
            if (col >= 0 && col < 7) {
                eventRow = row;
                assertTrue(row.hasEventsOnDay(col));
                // Two pixels inside the day's left edge and 10 down lands in that day's cell; down
                // and up 50 ms apart make a tap.
                float x = row.getDayLeft(col) + 2;
                long now = SystemClock.uptimeMillis();
                row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
                row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
            } else {
                // Rows without the event's day are handed its out-of-range column and must report
                // no events there.
                assertFalse(row.hasEventsOnDay(col));
            }
        }
        assertTrue(eventRow != null);
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GNDayActivity.class.getName(), opened.intent.getComponent().getClassName());
        // beginTime is the event's start less 10 hours, midnight of its day: 10:00 on the 20th
        // gives 00:00 on the 20th.
        assertEquals(start - 10 * DateUtils.HOUR_IN_MILLIS, opened.intent.getLongExtra("beginTime", -1));
    }

    @Test
    public void menuGoesToTodayAndOpensNewEventAgendaAndLifeHelper() {
        CalendarMainActivity activity = Robolectric.buildActivity(CalendarMainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.month_pager);
        int todayPage = pager.getCurrentItem();
        // Moving two months ahead without animation gives the today item a page to come back from.
        pager.setCurrentItem(todayPage + 2, false);
        shadowOf(activity).clickMenuItem(R.id.action_goto_today);
        assertEquals(todayPage, pager.getCurrentItem());

        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.action_new_event);
        Intent edit = shadow.getNextStartedActivity();
        assertEquals(EditEventActivity.class.getName(), edit.getComponent().getClassName());
        // The menu's new event passes beginTime -1; the default 0 here would show the extra
        // missing.
        assertEquals(-1, edit.getLongExtra("beginTime", 0));
        shadow.clickMenuItem(R.id.action_agenda);
        assertEquals(AgendaActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.action_life_helper);
        assertEquals(LifeHelperAcitivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsWatcherRunsTheConstellationCallbackOnItsSetting() {
        boolean[] ran = new boolean[1];
        new CalendarSettingsWatcher(Robolectric.setupActivity(Activity.class))
                .setConstellationCallback(() -> ran[0] = true);
        // Committing the constellation key through the shared preferences must reach the callback
        // before commit returns, since ran is read on the next line.
        SettingsPrefs.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("preference_show_constellation", false).commit();
        assertTrue(ran[0]);
    }

    /**
     * Native graphics make draw produce real pixels, so a colour can be read back from the bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void monthCoverIsOpaqueDarkAndFillsTheHeader() {
        CalendarMainActivity activity = Robolectric.buildActivity(CalendarMainActivity.class).setup().get();
        View page = currentPage(activity.findViewById(R.id.month_pager));
        Bitmap drawn = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        // A white start means any transparent part of the cover reads as white and fails the check
        // below.
        drawn.eraseColor(Color.WHITE);
        page.draw(new Canvas(drawn));
        // The header's last row, right of the white month title: white reads on it at 4.5:1 or better.
        int cover = drawn.getPixel(page.getWidth() - 1, page.findViewById(R.id.cover_image).getHeight() - 1);
        // White's luminance is 1, so the ratio is 1.05 over the cover's luminance plus 0.05; 4.5
        // or better needs luminance at most about 0.183, and 0.1 gives 7.
        assertTrue(1.05f / (Color.luminance(cover) + 0.05f) >= 4.5f);
    }
}
