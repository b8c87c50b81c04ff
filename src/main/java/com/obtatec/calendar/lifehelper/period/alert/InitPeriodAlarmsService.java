/*
 * Started after boot by PeriodAlertProcess. On the IntentService worker thread it waits 30
 * seconds, then reschedules the period alarms.
 */
package com.obtatec.calendar.lifehelper.period.alert;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

import com.obtatec.framework.log.Logger;

public class InitPeriodAlarmsService extends IntentService {
    private static final long DELAY_MS = 30000L;
    private static final String TAG="InitPeriodAlarmsService";

    public InitPeriodAlarmsService() {
        super("InitPeriodAlarmsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The sleep blocks only the worker thread, not the main thread.
        SystemClock.sleep(DELAY_MS);
        Logger.log(TAG,"onHandleIntent");
        PeriodAlertProcess.rescheduleAlarms(this);
    }
}
