/*
 * Statistics backend that reports to a_2 only while GlobalShareDataManager reports the user auth
 * as connected. Each lifecycle and event call checks that flag, calls init so that the first
 * permitted call does the setup, and then forwards to a_2; when the flag is off, the call is
 * dropped. Setup is skipped once the static initialized flag is true. It passes false to
 * setReportUncaughtExceptions and setAssociateUserImprovementPlan.
 */
package com.obtatec.calendar.statistics;

import android.content.Context;

import com.obtatec.calendar.GlobalShareDataManager;
import com.obtatec.framework.component.AppContextHolder;
import com.zaltavia.statistics.a_2;

final class ZaltaviaStatistics extends StatisticsDelegate {
    /**
     * Marked volatile so that a set made on one thread is seen by calls on other threads;
     * setInitialized is only called with true.
     */
    private static volatile boolean initialized = false;

    private static void setInitialized(boolean initialized) {
        ZaltaviaStatistics.initialized = initialized;
    }

    @Override
    void init() {
        if (!initialized && GlobalShareDataManager.getInstance().isUserAuthConnect()) {
            Context c = AppContextHolder.getInstance().getApplicationContext();
            a_2.init(c);
            a_2.setReportUncaughtExceptions(false);
            a_2.setAssociateUserImprovementPlan(c, false);
            setInitialized(true);
        }
    }

    @Override
    void onResume(Context context) {
        if (GlobalShareDataManager.getInstance().isUserAuthConnect()) {
            init();
            a_2.onResume(context);
        }
    }

    @Override
    void onPause(Context context) {
        if (GlobalShareDataManager.getInstance().isUserAuthConnect()) {
            init();
            a_2.onPause(context);
        }
    }

    @Override
    void onEvent(Context context, String eventId) {
        if (GlobalShareDataManager.getInstance().isUserAuthConnect()) {
            init();
            a_2.onEvent(context, eventId);
        }
    }

    @Override
    void onEvent(Context context, String eventId, String label) {
        if (GlobalShareDataManager.getInstance().isUserAuthConnect()) {
            init();
            a_2.onEvent(context, eventId, label);
        }
    }
}
