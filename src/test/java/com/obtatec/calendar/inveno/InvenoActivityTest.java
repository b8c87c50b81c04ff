/*
 * Covers the news screen and the day card built from the same shared news manager. initNews starts
 * the manager and waits until a banner is cached. The screen then lists the stories in pages,
 * shows the banners and records a read mark when an item opens a web page. The card is added only
 * for today, with the news preference on and a Chinese default locale. The manager is released
 * before and after each test, so state cached by one test does not carry into the next.
 */
package com.obtatec.calendar.inveno;

import com.obtatec.calendar.eventhelper.StoreTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Time;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.calendar.GeneralPreferences;
import com.obtatec.calendar.R;
import com.obtatec.calendar.day.DayCard;
import com.obtatec.calendar.lifehelper.WebPageActivity;
import com.inveno.se.model.BannerNews;
import com.inveno.se.model.FlowNewsinfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class InvenoActivityTest {

    /**
     * The first story's title; it is also expected as the first banner title and as the day card's
     * title.
     */
    private static final String FIRST_TITLE = "城市绿道二期完工，沿河步行线路延长至十二公里";

    /** A manager left by another test's day screen would write to that test's application. */
    @Before
    @After
    public void release() {
        InvenoNewsManager.getInstance().release();
    }

    /** What the day screen does on creation: start the news service, which fetches the banner. */
    private static void initNews() throws Exception {
        // The manager must be initialized before any banner can be cached, and getCachedBanner
        // stays null until the first answer arrives.
        InvenoNewsManager.getInstance().initialize();
        StoreTestSupport.settle(() -> InvenoNewsManager.getInstance().getCachedBanner() != null);
    }

    @Test
    public void newsScreenShowsBannersAndPagesTheFlowThenOpensAnItem() throws Exception {
        initNews();
        // The screen is built only after the banner is cached, so it can show that banner straight
        // away.
        InvenoActivity activity = Robolectric.setupActivity(InvenoActivity.class);
        ListView list = activity.findViewById(R.id.flow_list_view);
        StoreTestSupport.settle(() -> list.getCount() == 21);  // 20 stories + the "more" row
        StoreTestSupport.settle(() -> activity.bannerAdapter.getCount() == InvenoActivity.BANNER_COUNT);
        assertEquals(FIRST_TITLE, activity.bannerTitle.getText().toString());
        assertEquals(View.GONE, activity.findViewById(2131689893).getVisibility());
        View row = activity.flowAdapter.getView(0, null, list);
        assertEquals(FIRST_TITLE, ((TextView) row.findViewById(R.id.title_text)).getText().toString());
        assertEquals("示例日报", ((TextView) row.findViewById(R.id.src_text)).getText().toString());

        // The list's private scroll listener is read by reflection, so the test can send it the
        // idle state directly.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // Selecting the last row and idling lays the list out at its end, where the idle state
        // asks for the next page.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        StoreTestSupport.settle(() -> list.getCount() == 33);  // the last 12 stories
        // A second idle state at the new end asks for a page past the last story.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        for (int i = 0; i < 20; i++) {  // let the answer for the page past the end arrive
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(33, list.getCount());  // past the end: an empty page adds nothing
        assertEquals(View.GONE, activity.findViewById(R.id.fortune_error_text).getVisibility());

        // Position 1 is a story row; the click should start the web page with that story's URL.
        list.performItemClick(null, 1, 1);
        FlowNewsinfo news = (FlowNewsinfo) list.getItemAtPosition(1);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(news.getOpenUrl(), web.getStringExtra(WebPageActivity.EXTRA_URL));
        // The read mark is stored under the story's id in its own preferences file.
        assertTrue(activity.getSharedPreferences("inveno_read_marks", Context.MODE_PRIVATE).contains(news.getId()));

        // A banner answer with no stories or no list, and a tap on a page without a story.
        activity.showBanners(new BannerNews(new ArrayList<FlowNewsinfo>()));
        activity.showBanners(new BannerNews(null));
        assertEquals(1, activity.bannerAdapter.getCount());  // the cached banner alone
        // A tap with no story must return without throwing.
        activity.bannerAdapter.clickListener.onNewsClick(null);
    }

    @Test
    public void cardShowsOnlyForTodayWithNewsOnInChinese() throws Exception {
        initNews();
        Context context = RuntimeEnvironment.getApplication();
        Time today = new Time();
        today.set(System.currentTimeMillis());  // the app reads the wall clock, as TimeUtils does
        // Copying today and incrementing monthDay, then calling normalize, rolls over into the
        // next month when today is the month's last day.
        Time tomorrow = new Time(today);
        tomorrow.monthDay++;
        tomorrow.normalize(true);
        ArrayList cards = new ArrayList();

        InvenoCard.addCardIfAvailable(context, cards, today);
        assertEquals(1, cards.size());
        assertEquals(FIRST_TITLE, ((DayCard) cards.get(0)).getTitle().toString());

        // None of the next three calls may add a card: the first is for tomorrow, the second runs
        // with the preference off, and the third under a US default locale.
        InvenoCard.addCardIfAvailable(context, cards, tomorrow);
        GeneralPreferences.getSharedPreferences(context).edit().putBoolean("preference_show_inveno", false).commit();
        InvenoCard.addCardIfAvailable(context, cards, today);
        GeneralPreferences.getSharedPreferences(context).edit().putBoolean("preference_show_inveno", true).commit();
        Locale.setDefault(Locale.US);
        InvenoCard.addCardIfAvailable(context, cards, today);
        assertEquals(1, cards.size());
    }
}
