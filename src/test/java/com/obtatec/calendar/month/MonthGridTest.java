/*
 * Builds month grids through MonthEventsAdapter outside any activity, then checks how week rows
 * follow the week start, which cells accept taps, where the upcoming-events popup icon goes, and
 * how EventAnimIcon swaps in a new event list. bind measures and lays out each grid at a fixed 700
 * px width, so row views have real day positions for getDayLeft and getDayAtX.
 */
package com.obtatec.calendar.month;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obtatec.calendar.day.DayCard;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.view.EventAnimIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class MonthGridTest {

    /**
     * The adapter is returned through the one-element array because the method already returns the
     * grid; each call replaces adapter[0].
     */
    static LinearLayout bind(MonthEventsAdapter[] adapter, int weekStart, Time month) {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        HashMap<String, Integer> params = new HashMap<>();
        params.put("week_start", weekStart);
        adapter[0] = new MonthEventsAdapter(context, params, grid);
        adapter[0].bindMonth(grid, month);
        // The width is exact so column positions are fixed; the height is unspecified so the rows
        // take their natural height.
        grid.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 700, grid.getMeasuredHeight());
        return grid;
    }

    static MonthWeekEventsView row(LinearLayout grid, int i) {
        return (MonthWeekEventsView) grid.getChildAt(i);
    }

    static int julianDay(int year, int month0, int monthDay) {
        Time t = new Time();
        t.set(monthDay, month0, year);
        // normalize(true) returns the instant in milliseconds, and passing gmtoff makes
        // getJulianDay count local days.
        return Time.getJulianDay(t.normalize(true), t.gmtoff);
    }

    @Test
    public void weeksFollowTheWeekStartAndOnlyTheMonthsDaysCount() {
        Time february = new Time();
        february.set(1, 1, 2026); // Sunday 1 February 2026, 28 days
        MonthEventsAdapter[] adapter = new MonthEventsAdapter[1];
        // With a Sunday week start the month begins on the first row, and its 28 days fill exactly
        // four rows.
        LinearLayout grid = bind(adapter, Time.SUNDAY, february);
        assertEquals(4, grid.getChildCount());
        assertEquals(julianDay(2026, 1, 1), row(grid, 0).getFirstJulianDay());
        assertEquals(julianDay(2026, 1, 28), row(grid, 3).getLastVisibleDay());

        grid = bind(adapter, Time.MONDAY, february);
        // With a Monday start the first row begins six days earlier, in the previous month, so a
        // fifth row is needed.
        assertEquals(5, grid.getChildCount());
        MonthWeekEventsView first = row(grid, 0);
        assertEquals(julianDay(2026, 0, 26), first.getFirstJulianDay());
        // x maps to the day under it; days of January are not there to tap.
        assertEquals(6, first.getDayAtX(first.getDayLeft(6) + 1));
        assertEquals(-1, first.getDayAtX(first.getDayLeft(2) + 1));
        long now = SystemClock.uptimeMillis();
        float x = first.getDayLeft(2) + 1;
        // A full down-and-up tap on a previous-month cell must not open any screen.
        first.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        first.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theEventPopupGoesToTheFirstUpcomingDayWithEvents() {
        // todayPage is the page of today's month; the loop binds the months just before and just
        // after it.
        int todayPage = TimeUtils.timeToPosition(TimeUtils.getCurrentTime());
        MonthEventsAdapter[] adapter = new MonthEventsAdapter[1];
        for (int page : new int[] {todayPage - 1, todayPage + 1}) {
            LinearLayout grid = bind(adapter, Time.SUNDAY, TimeUtils.getMonthTime(page));
            int firstDay = row(grid, 0).getFirstJulianDay();
            ArrayList<ArrayList<DayCard>> days = new ArrayList<>();
            // One list for each cell of the grid, indexed by days from the grid's first Julian
            // day.
            for (int i = 0; i < grid.getChildCount() * 7; i++) {
                days.add(new ArrayList<>());
            }
            // Events on the first day of the second and third rows, which lie wholly in the month.
            for (int r : new int[] {1, 2}) {
                // Rows are consecutive weeks, so this index is 7 * r, the cell of that row's first
                // day.
                days.get(row(grid, r).getFirstJulianDay() - firstDay).add(new DayCard() {
                    @Override
                    public void prepare(Context context) {
                    }
                });
            }
            adapter[0].setEvents(firstDay, days);
            for (int r = 0; r < grid.getChildCount(); r++) {
                boolean popup = row(grid, r).getChildCount() > 0
                        && row(grid, r).getChildAt(0) instanceof EventAnimIcon;
                // The popup appears only on the later page, where the events lie after today, and
                // only on row 1, the first row holding events, not on row 2.
                assertEquals("page " + page + " row " + r, page > todayPage && r == 1, popup);
            }
            assertTrue(row(grid, 1).hasEventsOnDay(0));
            assertFalse(row(grid, 0).hasEventsOnDay(0));
        }
    }

    @Test
    public void thePageKeepsItsLayoutAttributes() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.paddingTop, "7px").build();
        // The padding is only there if the constructor passes attrs on to the view.
        assertEquals(7, new GNMonthEventPage(RuntimeEnvironment.getApplication(), attrs).getPaddingTop());
    }

    @Test
    public void theEventIconCyclesANewListAfterItsLastOneEnded() {
        Context context = RuntimeEnvironment.getApplication();
        EventAnimIcon icon = new EventAnimIcon(new FrameLayout(context));
        ArrayList<DayCard> cards = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            DayCard card = new DayCard() {
                @Override
                public void prepare(Context context) {
                }
            };
            card.setIcon(new ColorDrawable(i));
            cards.add(card);
        }
        // One card: it scales in and stays; then two new ones come.
        icon.updateEvents(new ArrayList<>(cards.subList(0, 1)), 0, 0);
        // Two seconds of looper time let the first card's animation finish before the list is
        // replaced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        icon.updateEvents(new ArrayList<>(cards.subList(1, 3)), 0, 0);
        // assertSame checks that the image at child index 1 shows the very drawable set on the
        // first card of the new list.
        assertSame(cards.get(1).getIcon(), ((ImageView) icon.getChildAt(1)).getDrawable());
    }
}
