/*
 * Drives the horoscope screen under a Chinese locale. The stored sign index chooses the reading,
 * and the intent's millis extra chooses its day. The tests click the three tabs and the sign
 * chooser, then poll through settle until each page's text view shows the expected reading. Other
 * tests send HoroscopeHelper a request for an unknown sign and pass the failure reply to a page.
 * They also look readings up directly by day and month, and check that a day card opens the screen
 * on its own day.
 */
package com.obtatec.calendar.horoscope;

import static com.obtatec.calendar.eventhelper.StoreTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obtatec.calendar.R;
import com.obtatec.calendar.setting.SettingsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class GNHoroscopeActivityTest {

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * commit() writes the sign synchronously, so it is stored before the activity is built and
     * reads it.
     */
    private static void storeSign(int index) {
        SettingsPrefs.getSharedPreferences(context()).edit().putInt("astro_index", index).commit();
    }

    /**
     * Gives the local-midnight millis of a date; month0 counts from 0, so (2024, 2, 15) is in the
     * third month.
     */
    private static long millis(int year, int month0, int monthDay) {
        Time t = new Time();
        t.set(monthDay, month0, year);
        return t.normalize(true);
    }

    /**
     * Returns an empty string while the page's fragment has no view yet, so settle conditions can
     * poll before the page exists without failing on null.
     */
    private static String description(GNHoroscopeActivity activity, int page) {
        View view = activity.getFragment(page).getView();
        return view == null ? "" : ((TextView) view.findViewById(R.id.fortune_description_text)).getText().toString();
    }

    private static void waitForDescription(GNHoroscopeActivity activity, int page, String text)
            throws Exception {
        // The page shows the reading after four leading spaces, so the expected text is padded the
        // same way.
        settle(() -> description(activity, page).equals("    " + text));
    }

    /** Opens the screen as leo's day card of 2024-03-15 does. */
    private static GNHoroscopeActivity openLeoOn20240315() {
        storeSign(4);  // leo
        Intent intent = new Intent(context(), GNHoroscopeActivity.class)
                .putExtra(GNHoroscopeActivity.HOROSCOPE_TIME_KEY, millis(2024, 2, 15));
        // setup() takes the activity through create, start and resume, so its pages and first
        // request are under way when it returns.
        return Robolectric.buildActivity(GNHoroscopeActivity.class, intent).setup().get();
    }

    /**
     * Reads the view without a null check, so call it only after waitForDescription has shown that
     * the page has a view.
     */
    private static float rating(GNHoroscopeActivity activity, int page, int id) {
        return ((RatingBar) activity.getFragment(page).getView().findViewById(id)).getRating();
    }

    /** Reads from assets/horoscope.txt: leo's day readings cycle by julian day % 3, months by (y*12+m) % 2. */
    @Test
    public void opensOnTheStoredSignSwitchesTabsAndSigns() throws Exception {
        GNHoroscopeActivity activity = openLeoOn20240315();
        // 2024-03-15 is julian day 2460385: the second day reading
        waitForDescription(activity, 0, "狮子座今天适合低调一些，把舞台让给别人，反而更显大度。");
        assertEquals(3f, rating(activity, 0, R.id.fortune_overall_rating), 0f);
        TextView date = activity.getFragment(0).getView().findViewById(R.id.fortune_tomorrow_date_text);
        assertEquals("2024/03/15", date.getText().toString());

        // The tab click switches the pager; the reading for page 1 arrives later, so the test
        // waits for it.
        activity.findViewById(R.id.gn_tab_layout_second).performClick();
        waitForDescription(activity, 1, "狮子座今天容易和人较劲，退一步并不丢人。");
        // Tomorrow is dated from the screen's day, as its reading is.
        date = activity.getFragment(1).getView().findViewById(R.id.fortune_tomorrow_date_text);
        assertEquals("2024/03/16", date.getText().toString());

        activity.findViewById(R.id.gn_tab_layout_third).performClick();
        waitForDescription(activity, 2, "狮子座本月事业运强劲，勇于承担，会收获成长与肯定。");
        assertEquals(5f, rating(activity, 2, R.id.fortune_career_rating), 0f);
        assertEquals(4f, rating(activity, 2, R.id.fortune_money_rating), 0f);
        assertEquals("有机会带领团队", ((TextView) activity.getFragment(2).getView()
                .findViewById(R.id.fortune_lucky_color)).getText().toString());

        activity.findViewById(R.id.gn_sign_layout).performClick();
        // The sign layout's click opens the chooser as the most recent AlertDialog; item 0 is the
        // first sign.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(0);  // aries
        assertEquals(0, HoroscopeHelper.getSignIndex(activity));
        waitForDescription(activity, 2, "白羊座本月整体顺利，月初定下目标，月底便能看到成果。");
        // signImage is read directly from the activity; it must stay visible after the sign
        // changes.
        assertEquals(View.VISIBLE, activity.signImage.getVisibility());
    }

    @Test
    public void everyTabShowsItsReadingAgainAfterSwitching() throws Exception {
        GNHoroscopeActivity activity = openLeoOn20240315();
        int[] tabs = { R.id.gn_tab_layout_first, R.id.gn_tab_layout_third, R.id.gn_tab_layout_first,
                R.id.gn_tab_layout_second, R.id.gn_tab_layout_first };
        int[] pages = { 0, 2, 0, 1, 0 };
        View root = activity.getWindow().getDecorView();
        // One bitmap the size of the decor view backs a canvas that each poll reuses to draw the
        // whole window.
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            int page = pages[i];
            // Drawn frames end the pager's scroll; then it keeps only the pages beside the shown one.
            settle(() -> {
                root.draw(frame);
                // Page 1 has a neighbour on each side, so three children remain; pages 0 and 2
                // have only one neighbour, so two remain.
                return description(activity, page).length() > 0
                        && activity.viewPager.getChildCount() == (page == 1 ? 3 : 2);
            });
        }
        // No reply is left to retry for a page without a view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A zero next-task time means nothing is left scheduled on the main looper.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
    }

    @Test
    public void aFailedRequestShowsTheErrorText() throws Exception {
        // Built without extras, so the screen opens on whatever sign and day it falls back to.
        GNHoroscopeActivity activity = Robolectric.setupActivity(GNHoroscopeActivity.class);
        settle(() -> description(activity, 0).length() > 0);
        Message[] reply = new Message[1];
        // The looper recycles a message after dispatch, so the callback keeps a copy made with
        // Message.obtain.
        Handler handler = new Handler(Looper.getMainLooper(), m -> {
            reply[0] = Message.obtain(m);
            return true;
        });
        // An unknown sign name makes the lookup fail; the reply goes back through this handler as
        // message 4.
        HoroscopeHelper.requestHoroscope("no-such-sign", 2024, 3, 15, HoroscopeHelper.TYPE_DAY, handler.obtainMessage(4));
        settle(() -> reply[0] != null);
        assertEquals(HoroscopeHelper.RESULT_NO_DATA, reply[0].arg1);
        assertNull(reply[0].obj);
        HoroscopeFragment page = (HoroscopeFragment) activity.getFragment(0);
        // The failure reply is handed straight to page 0, which must hide its reading section and
        // show the error text.
        page.showHoroscope(reply[0]);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.fortune_error_text).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.fortune_section_one).getVisibility());
    }

    @Test
    public void readingsAreLookedUpByDateAndByMonth() throws Exception {
        // day readings: the sign's three day lines in turn, one per day
        String d1 = HoroscopeHelper.findReading("taurus", 2024, 3, 15, HoroscopeHelper.TYPE_DAY).mDescription;
        String d2 = HoroscopeHelper.findReading("taurus", 2024, 3, 16, HoroscopeHelper.TYPE_DAY).mDescription;
        String d3 = HoroscopeHelper.findReading("taurus", 2024, 3, 17, HoroscopeHelper.TYPE_DAY).mDescription;
        assertTrue(!d1.equals(d2) && !d2.equals(d3) && !d1.equals(d3));
        // The fourth day, three days after the first, shows the first day's reading again.
        assertEquals(d1, HoroscopeHelper.findReading("taurus", 2024, 3, 18, HoroscopeHelper.TYPE_DAY).mDescription);
        assertTrue(d1.startsWith("金牛座"));
        // month readings: one for the whole month, the next month the other
        String m1 = HoroscopeHelper.findReading("taurus", 2024, 3, 1, HoroscopeHelper.TYPE_MONTH).mDescription;
        assertEquals(m1, HoroscopeHelper.findReading("taurus", 2024, 3, 31, HoroscopeHelper.TYPE_MONTH).mDescription);
        assertTrue(!m1.equals(HoroscopeHelper.findReading("taurus", 2024, 4, 1, HoroscopeHelper.TYPE_MONTH).mDescription));
        assertTrue(m1.startsWith("金牛座本月"));
        // A type value of 5, passed where TYPE_DAY or TYPE_MONTH would go, gets null.
        assertNull(HoroscopeHelper.findReading("taurus", 2024, 3, 1, 5));
    }

    @Test
    public void dayCardOpensTheScreenOnItsDay() {
        storeSign(2);  // gemini
        // A bare Activity hosts the card so that the activity it starts can be read from its
        // shadow.
        Activity host = Robolectric.setupActivity(Activity.class);
        ArrayList cards = new ArrayList();
        Time day = new Time();
        day.set(millis(2024, 2, 15));
        // addCard appends the gemini card for the given day to the list.
        HoroscopeCard.addCard(host, cards, day);
        HoroscopeCard card = (HoroscopeCard) cards.get(0);
        assertEquals("双子座运势", card.getTitle());
        assertTrue(card.getSubtitle().toString().startsWith("双子座今天"));
        // prepare starts the horoscope screen from the host activity.
        card.prepare(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(GNHoroscopeActivity.class.getName(), started.getComponent().getClassName());
        // The card passes on the same local-midnight millis it was given.
        assertEquals(millis(2024, 2, 15), started.getLongExtra(GNHoroscopeActivity.HOROSCOPE_TIME_KEY, 0));
    }
}
