/*
 * Runs after a calendar reset: sends UPDATE_REFRESH to every attached day page, then re-checks the
 * today button.
 */
package com.obtatec.calendar.day;

class RefreshDayTask implements Runnable {
    final GNDayActivity activity;

    RefreshDayTask(GNDayActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.updatePages(GNDayActivity.UPDATE_REFRESH);
        activity.updateTodayButton(activity.selectedDay);
    }
}
