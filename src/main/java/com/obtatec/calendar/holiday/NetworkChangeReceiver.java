/*
 * Connectivity receiver that calls refresh on the holiday cache whenever a broadcast arrives and a
 * network is available.
 */
package com.obtatec.calendar.holiday;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obtatec.framework.network.NetworkUtils;

class NetworkChangeReceiver extends BroadcastReceiver {
    final HolidayCache cache;

    NetworkChangeReceiver(HolidayCache holidayCache) {
        cache = holidayCache;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // refresh itself skips the call while a fetch task is flagged as running.
        if (NetworkUtils.getInstance().isNetworkAvailable()) {
            cache.refresh();
        }
    }
}
