package com.obtatec.calendar.display;

import android.app.Activity;
import android.content.Intent;

/**
 * The pressure-sensor shortcut "current day agenda" carries no day: the screen it opens is given
 * today's time under "beginTime", the extra the day screen reads.
 */
public class SensorLauncher {
    private static final String EXTRA_BEGIN_TIME = "beginTime";

    public static void onSensorLaunch(Activity activity) {
        Intent intent = activity.getIntent();
        // An existing beginTime is kept. This must run before the screen reads its extras.
        if (!intent.hasExtra(EXTRA_BEGIN_TIME)) {
            intent.putExtra(EXTRA_BEGIN_TIME, System.currentTimeMillis());
        }
    }
}
