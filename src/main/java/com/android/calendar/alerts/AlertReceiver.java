package com.android.calendar.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obtatec.calendar.lifehelper.period.alert.PeriodAlertProcess;

/**
 * Receives the period alarm ("action_period_alarm") and the boot, time-set and locale broadcasts,
 * and hands them to PeriodAlertProcess.
 */
public class AlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PeriodAlertProcess.onAlertProcess(context, intent.getAction(), intent.getExtras());
    }
}
