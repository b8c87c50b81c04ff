package com.obtatec.calendar.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.calendar.AllInOneActivity;
import com.obtatec.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class UmengFeedBackActivityTest {

    static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
        return out;
    }

    @Test
    public void sentMessageShowsInConversationAndCloseFinishes() {
        UmengFeedBackActivity activity = Robolectric.setupActivity(UmengFeedBackActivity.class);
        View bar = activity.getActionBar().getCustomView();
        assertEquals("意见反馈", ((TextView) bar.findViewById(R.id.settings_exandablelistview_group_text)).getText().toString());

        ViewGroup container = activity.findViewById(R.id.umeng_fb_fragment_container);
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.umeng_fb_fragment_container));
        find(container, EditText.class, new ArrayList<>()).get(0).setText("日历很好用");
        find(container, Button.class, new ArrayList<>()).get(0).performClick();
        boolean shown = false;
        for (TextView tv : find(container, TextView.class, new ArrayList<>())) {
            shown |= !(tv instanceof EditText) && "日历很好用".contentEquals(tv.getText());
        }
        assertTrue(shown);

        bar.findViewById(R.id.settings_exandablelistview_group_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "en")
    public void englishOpensMainScreenInstead() {
        UmengFeedBackActivity activity = Robolectric.setupActivity(UmengFeedBackActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals(AllInOneActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
