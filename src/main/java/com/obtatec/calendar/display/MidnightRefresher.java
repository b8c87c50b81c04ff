/*
 * Runnable that re-reads the watcher's time zone, re-arms the midnight updater on the watcher's
 * handler, and then posts the watcher's midnight callback, working through the watcher's
 * package-private fields.
 */
package com.obtatec.calendar.display;

import com.android.calendar.Utils;

class MidnightRefresher implements Runnable {
    final CalendarSettingsWatcher owner;
    MidnightRefresher(CalendarSettingsWatcher watcher){
        owner = watcher;
    }
    @Override
    public void run() {
        owner.timeZoneId = Utils.getTimeZone(owner.mContext.getApplicationContext(), owner.timeZoneRunnable);
        Utils.setMidnightUpdater(owner.mHandler, owner.midnightRunnable, owner.timeZoneId);
        owner.postMidnightCallback();

    }

}
