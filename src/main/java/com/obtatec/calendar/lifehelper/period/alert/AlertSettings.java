/*
 * Takes a snapshot of the four period alert switches from the default shared preferences at
 * construction. Preference changes made later are not seen until a new instance is created. equals
 * compares the four flags so two snapshots can be checked for a change, and isAnyAlertEnabled
 * tells PeriodAlertProcess whether an alarm should exist at all.
 */
package com.obtatec.calendar.lifehelper.period.alert;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AlertSettings {
    boolean alertOnPeriod;
    boolean alertOnOvulation;
    boolean alertOnOvulationDay;
    boolean alertOnSafeDay;

    public AlertSettings(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Each switch defaults to off when its key is absent.
        alertOnPeriod = prefs.getBoolean("period_alert_period", false);
        alertOnOvulation = prefs.getBoolean("period_alert_ovulatory", false);
        alertOnOvulationDay = prefs.getBoolean("period_alert_ovulatory_day", false);
        alertOnSafeDay = prefs.getBoolean("period_alert_safe", false);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof AlertSettings)) {
            return false;
        }
        AlertSettings alertSettings = (AlertSettings) obj;
        return (alertOnPeriod == alertSettings.alertOnPeriod
          && alertOnOvulation == alertSettings.alertOnOvulation
          && alertOnOvulationDay == alertSettings.alertOnOvulationDay
          && alertOnSafeDay == alertSettings.alertOnSafeDay);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * True when at least one of the four switches is on.
     */
    public boolean isAnyAlertEnabled() {
        return alertOnPeriod || alertOnOvulation 
            || alertOnOvulationDay || alertOnSafeDay;
    }
}
