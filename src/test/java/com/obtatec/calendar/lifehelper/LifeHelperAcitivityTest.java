/*
 * Checks the life helper list and the web page it opens, under a Chinese locale. The list fills
 * asynchronously, so the tests wait for its six rows, then lay each row out and check its title
 * and icon. Clicks by position open the almanac, horoscope, period and web screens. The weather
 * row passes its title and URL as extras. With no active network, a click starts nothing and shows
 * a toast instead. The web page test loads the URL, pushes two history entries onto the WebView
 * and presses back twice: the first press goes back one page and the second finishes the activity.
 */
package com.obtatec.calendar.lifehelper;

import static com.obtatec.calendar.eventhelper.StoreTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtatec.calendar.R;
import com.obtatec.calendar.almanac.GNAlmanacActivity;
import com.obtatec.calendar.horoscope.GNHoroscopeActivity;
import com.obtatec.calendar.lifehelper.period.setting.GNPeriodInfoSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class LifeHelperAcitivityTest {

    @Test
    public void listsItemsBySequenceAndOpensWhatTheyName() throws Exception {
        LifeHelperAcitivity activity = Robolectric.setupActivity(LifeHelperAcitivity.class);
        ListView list = activity.findViewById(R.id.lifehelperlist);
        // The adapter is set only after the items are loaded, so both the null check and the count
        // are polled.
        settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);

        String[] names = {"黄历", "星座运势", "经期助手", "天气预报", "快递查询", "列车时刻"};
        for (int i = 0; i < names.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row is measured at an exact width of 480 and laid out, so its views are bound
            // and sized before they are read.
            row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.UNSPECIFIED);
            row.layout(0, 0, 480, row.getMeasuredHeight());
            assertEquals(names[i], ((TextView) row.findViewById(R.id.tools_item_title)).getText().toString());
            assertTrue(((android.widget.ImageView) row.findViewById(R.id.tools_item_icon)).getDrawable() != null);
        }

        ShadowActivity shadow = shadowOf(activity);
        // performItemClick takes a view, a position and an id; the view may be null here because
        // the click is routed by position.
        list.performItemClick(null, 0, 0);
        assertEquals(GNAlmanacActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, 1, 1);
        assertEquals(GNHoroscopeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, 2, 2);
        assertEquals(GNPeriodInfoSetting.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, 3, 3);
        // The weather row opens the web page and passes its title and URL as extras.
        Intent web = shadow.getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("天气预报", web.getStringExtra(WebPageActivity.EXTRA_TITLE));
        assertEquals("https://weather.lifehelper.example/forecast", web.getStringExtra(WebPageActivity.EXTRA_URL));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        list.performItemClick(null, 4, 4);
        // Without a connection the row opens nothing and a toast appears instead.
        assertNull(shadow.getNextStartedActivity());
        assertEquals(activity.getString(2131296638), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPageLoadsTheUrlAndBackStepsThroughHistoryThenCloses() {
        String url = "https://weather.lifehelper.example/forecast";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPageActivity.class)
                .putExtra(WebPageActivity.EXTRA_TITLE, "天气预报").putExtra(WebPageActivity.EXTRA_URL, url);
        WebPageActivity activity = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.web_page);
        // The web view's shadow records the URL loaded from the intent extra.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("天气预报", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());

        // The browser engine's part: it records the opened page, then a link followed from it.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory("https://weather.lifehelper.example/city");
        // The first back press steps from the pushed link back to the opened page and leaves the
        // activity running.
        pressBack(activity);
        assertEquals(url, web.getUrl());
        assertTrue(!activity.isFinishing());
        pressBack(activity);
        // With no earlier history left, a second back press finishes the activity.
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends a full down and up press of the back key, then idles the main looper so that any work
     * posted in response runs before the test checks the result.
     */
    private static void pressBack(WebPageActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
