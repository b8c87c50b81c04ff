package com.obtatec.calendar.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obtatec.framework.log.Logger;

/**
 * Reloads the agenda when the device's zone changes, since the day grouping follows the zone. A
 * paused agenda reloads when it resumes.
 */
class TimezoneChangeReceiver extends BroadcastReceiver {
    final AgendaActivity activity;

    TimezoneChangeReceiver(AgendaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("Agenda", "time zone changed");
        // While paused, only a flag is set. Several zone changes during a pause still lead to one
        // reload.
        if (activity.isResumed) {
            activity.scheduleRefresh();
        } else {
            activity.pendingRefresh = true;
        }
    }
}
