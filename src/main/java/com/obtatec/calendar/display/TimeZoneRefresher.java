/*
 * Runnable handed to Utils.getTimeZone; it re-reads the watcher's time zone and re-arms the
 * midnight updater, but does not post the midnight callback.
 */
package com.obtatec.calendar.display;

import com.android.calendar.Utils;

class TimeZoneRefresher implements Runnable {
    final CalendarSettingsWatcher owner;
    TimeZoneRefresher(CalendarSettingsWatcher watcher){
        owner = watcher;
    }
    @Override
    public void run() {
        owner.timeZoneId = Utils.getTimeZone(owner.mContext.getApplicationContext(), owner.timeZoneRunnable);
        Utils.setMidnightUpdater(owner.mHandler, owner.midnightRunnable, owner.timeZoneId);
    }
}
