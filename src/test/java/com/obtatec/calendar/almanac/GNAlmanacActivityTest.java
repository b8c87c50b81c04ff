/*
 * Robolectric tests, run in a Simplified Chinese locale, for the almanac screen and its helpers.
 * They cover the activity opened on a date given in EXTRA_DATE, swiping and moving it with the
 * date dialog, the English-locale switch to AllInOneActivity, AlmanacManager's mapping between
 * pages and days, and the day card that opens the almanac. The helpers at the top build normalized
 * Time values and read a page's text. waitForSolarDate uses settle to poll until the page the
 * pager currently shows displays a given solar date, because pages fill in their text only once
 * their load lands.
 */
package com.obtatec.calendar.almanac;

import static com.obtatec.calendar.eventhelper.StoreTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.widget.TextView;

import com.android.calendar.AllInOneActivity;
import com.obtatec.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class GNAlmanacActivityTest {

    /**
     * month0 is zero-based, as in Time, so day(2014, 7, 1) is 1 August 2014, which the first test
     * expects to read as 2014年08月01日; normalize(true) fills in the weekday and year-day fields
     * before the value is used.
     */
    private static Time day(int year, int month0, int monthDay) {
        Time t = new Time();
        t.set(monthDay, month0, year);
        t.normalize(true);
        return t;
    }

    /**
     * The id must name a TextView on the page: a missing id fails with a NullPointerException and
     * a non-text view fails with a ClassCastException.
     */
    private static String text(GNAlmanacPage page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The page the pager shows (pages take their position as view id). */
    private static GNAlmanacPage current(ViewPager pager) {
        // This returns null until the page for the current item has been created, which is why
        // waitForSolarDate checks for null before it reads any text.
        return (GNAlmanacPage) pager.findViewById(pager.getCurrentItem());
    }

    private static void waitForSolarDate(ViewPager pager, String solar) throws Exception {
        // The current page is looked up again on each poll instead of being held, because after
        // setCurrentItem a different view is current.
        settle(() -> current(pager) != null && solar.equals(text(current(pager), R.id.solar_date)));
    }

    @Test
    public void opensOnTheDateSwipesPicksADateAndCloses() throws Exception {
        // EXTRA_DATE carries the local epoch millis of the day the almanac opens on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GNAlmanacActivity.class)
                .putExtra(GNAlmanacActivity.EXTRA_DATE, day(2014, 7, 1).toMillis(true));
        GNAlmanacActivity activity = Robolectric.buildActivity(GNAlmanacActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.almanac_pager);
        waitForSolarDate(pager, "2014年08月01日");
        GNAlmanacPage page = current(pager);
        assertEquals("农历七月初六", text(page, R.id.lunar_date));
        assertEquals("星期五", text(page, R.id.week));
        assertEquals("甲午年 辛未月 甲辰日 属马", text(page, R.id.subtitle));
        assertTrue(text(page, R.id.almanac_yi_message).startsWith("纳采 订盟 嫁娶"));
        assertTrue(text(page, R.id.almanac_bu_yi_message).contains("安葬"));
        assertEquals("冲狗(戊戌)\n煞南", text(page, R.id.almanac_ji_shen_yi_qu_message));

        // One step forward and then two back crosses from August into July (2014年08月02日, then
        // 2014年07月31日), and the lunar text moves by one day each time.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        waitForSolarDate(pager, "2014年08月02日");
        assertEquals("农历七月初七", text(current(pager), R.id.lunar_date));
        pager.setCurrentItem(pager.getCurrentItem() - 2);
        waitForSolarDate(pager, "2014年07月31日");
        assertEquals("农历七月初五", text(current(pager), R.id.lunar_date));

        // Tapping the date area opens a dialog; the test sets 2016, 1, 8 on it, which with
        // zero-based months is 8 February 2016, and then presses its positive button.
        current(pager).findViewById(R.id.almanac_date_container).performClick();
        amigoui.app.t picker = (amigoui.app.t) ShadowDialog.getLatestDialog();
        picker.G().updateDate(2016, 1, 8);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted page change before the pager's position is
        // compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlmanacManager.getPosition(day(2016, 1, 8)), pager.getCurrentItem());
        waitForSolarDate(pager, "2016年02月08日");
        assertEquals("农历正月初一", text(current(pager), R.id.lunar_date));
        // A page bound to a day whose info comes back null shows that day, not its old one.
        GNAlmanacPage page2 = current(pager);
        // Rebinding to the current position + 1 makes the page's day 9 February 2016, so the
        // expected texts are those of that later day.
        page2.bindPosition(pager.getCurrentItem() + 1);
        page2.onInfoLoaded(null);
        assertEquals("2016年02月09日", text(page2, R.id.solar_date));
        assertEquals("农历正月初二", text(page2, R.id.lunar_date));
        // Every page's load lands before the test ends, not in the next test's set-up.
        settle(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                // An empty subtitle marks a child whose almanac info has not been applied yet.
                if (text((GNAlmanacPage) pager.getChildAt(i), R.id.subtitle).isEmpty()) {
                    return false;
                }
            }
            return true;
        });

        // The back button finishes the activity directly, with no dialog in between.
        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "en")
    public void inEnglishOpensTheMainScreenInstead() {
        // Under the en qualifier the almanac does not stay open: with no extra given, it finishes
        // at once and starts AllInOneActivity.
        Activity activity = Robolectric.buildActivity(GNAlmanacActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(AllInOneActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pagesMapToDaysAndBack() {
        // Position 0 is 1 January 2000 and the last page is 31 December 2037; dates outside that
        // range clamp to the nearer end instead of failing.
        assertEquals(0, AlmanacManager.getPosition(day(2000, 0, 1)));
        assertEquals(AlmanacManager.getPageCount() - 1, AlmanacManager.getPosition(day(2037, 11, 31)));
        // outside the range: the first or last page
        assertEquals(0, AlmanacManager.getPosition(day(1999, 11, 31)));
        assertEquals(AlmanacManager.getPageCount() - 1, AlmanacManager.getPosition(day(2038, 0, 1)));
        // The round trips include 29 February 2016 and both ends of a year, compared as
        // year-month-day strings so that time-of-day fields play no part.
        for (Time t : new Time[] { day(2012, 0, 1), day(2016, 1, 29), day(2023, 11, 31), day(2026, 5, 15),
                day(2037, 11, 31) }) {
            Time back = AlmanacManager.getTimeAt(AlmanacManager.getPosition(t));
            assertEquals(t.year + "-" + t.month + "-" + t.monthDay,
                    back.year + "-" + back.month + "-" + back.monthDay);
        }
        // Consecutive days are consecutive pages across the leap day too: from 29 February to 1
        // March 2016 is exactly one page.
        assertEquals(1, AlmanacManager.getPosition(day(2016, 2, 1)) - AlmanacManager.getPosition(day(2016, 1, 29)));
        Time parsed = AlmanacManager.parseDate("2016-02-29");
        // The text holds a one-based month but the Time holds a zero-based one: 2016*10000 + 1*100
        // + 29 = 20160129 encodes year 2016, month index 1 and day 29.
        assertEquals(2016 * 10000 + 1 * 100 + 29, parsed.year * 10000 + parsed.month * 100 + parsed.monthDay);
    }

    @Test
    public void dayCardShowsTheDayAndOpensTheAlmanacOnIt() {
        Activity host = Robolectric.setupActivity(Activity.class);
        java.util.ArrayList cards = new java.util.ArrayList();
        Time day = day(2014, 7, 1);
        // addEvents appends exactly one AlmanacCard for the day to the given list; the list is
        // raw, and the card is cast on the way out.
        AlmanacCard.addEvents(host, cards, day);
        assertEquals(1, cards.size());
        AlmanacCard card = (AlmanacCard) cards.get(0);
        assertEquals("宜 纳采 订盟 嫁娶 移徙", card.getTitle());
        assertEquals("忌 安葬 破土 开市 开仓", card.getSubtitle());
        // prepare, given a host activity, starts the almanac with EXTRA_DATE equal to the same
        // day(2014, 7, 1).toMillis(true) value.
        card.prepare(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(GNAlmanacActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(day.toMillis(true), started.getLongExtra(GNAlmanacActivity.EXTRA_DATE, 0));
    }
}
