/*
 * Runs the feedback screen under two locales. Under zh-rCN it shows a custom action-bar title and
 * hosts a fragment in its container, and its close button finishes it. Under en it finishes at
 * once and starts AllInOneActivity instead.
 */
package com.obtatec.calendar.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.android.calendar.AllInOneActivity;
import com.obtatec.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class UmengFeedBackActivityTest {

    @Test
    public void showsFeedbackAndCloseFinishes() {
        UmengFeedBackActivity activity = Robolectric.setupActivity(UmengFeedBackActivity.class);
        View bar = activity.getActionBar().getCustomView();
        // The title is read from the action bar's custom view, not from the bar title, and must be
        // the Chinese label under the zh-rCN qualifier.
        assertEquals("意见反馈", ((TextView) bar.findViewById(R.id.settings_exandablelistview_group_text)).getText().toString());

        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.umeng_fb_fragment_container));

        // The button in the same custom view closes the screen.
        bar.findViewById(R.id.settings_exandablelistview_group_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "en")
    public void englishOpensMainScreenInstead() {
        UmengFeedBackActivity activity = Robolectric.setupActivity(UmengFeedBackActivity.class);
        // With the en qualifier, setup ends with the screen already finishing, and the next
        // started activity is the main screen.
        assertTrue(activity.isFinishing());
        assertEquals(AllInOneActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
