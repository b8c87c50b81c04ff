/*
 * Checks that screen and action analytics calls happen by scanning Robolectric's captured log
 * entries under the StatService tag; sent is true only for an exact message match. The test
 * launches the agenda screen through the shortcut action, clicks search and pauses the screen,
 * checking one logged call after each step.
 */
package com.obtatec.calendar.statistics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obtatec.calendar.R;
import com.obtatec.calendar.event.AgendaActivity;
import com.obtatec.calendar.pressure.PressureConfigParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class StatisticsManagerTest {

    static boolean sent(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatService")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startScreensAndActionsReachTheAnalyticsService() {
        // Asserted before any screen starts, so this call must already have been made when the
        // application was created.
        assertTrue(sent("setAppKey YOUR_BAIDU_APP_KEY"));
        // The shortcut action is what makes the screen log the d_sensor_agenda click event.
        Intent shortcut = new Intent(PressureConfigParser.ACTION_ALL_AGENDA);
        ActivityController<AgendaActivity> screen = Robolectric.buildActivity(AgendaActivity.class, shortcut).setup();
        AgendaActivity agenda = screen.get();
        // Runs pending main-looper tasks so that calls posted during setup are logged before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent("onResume " + AgendaActivity.class.getName()));
        assertTrue(sent("onEvent d_sensor_agenda CLICK"));

        shadowOf(agenda).clickMenuItem(R.id.search);
        assertTrue(sent("onEvent search_event CLICK"));
        screen.pause();
        assertTrue(sent("onPause " + AgendaActivity.class.getName()));
    }
}
