package com.android.calendar;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.obtatec.calendar.display.DisplayUtils;
import com.obtatec.calendar.holiday.HolidayCache;
import com.obtatec.calendar.statistics.StatisticsManager;
import com.obtatec.framework.CrashHandler;
import com.obtatec.framework.component.AppContextHolder;

/**
 * The app's process-wide set-up: the application context for the framework, display metrics and
 * colours, statistics, the crash log, the holiday data, and the Volley queue (with a disk cache)
 * that the life-helper and news screens share.
 */
public class CalendarApplication extends Application {

    private static RequestQueue sRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.init(this);
        CrashHandler.getInstance(this);
        sRequestQueue = Volley.newRequestQueue(this);
        DisplayUtils.init(this);
        StatisticsManager.init();
        HolidayCache.getInstance().refresh();
    }

    public static RequestQueue getVolleyRequestQ() {
        return sRequestQueue;
    }
}
