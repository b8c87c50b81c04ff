/*
 * Sends UPDATE_RESET to every day page the pager holds; GNDayActivity posts it for its debounced
 * refreshes.
 */
package com.obtatec.calendar.day;

class RefreshPagesTask implements Runnable {
    final GNDayActivity activity;

    RefreshPagesTask(GNDayActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.updatePages(GNDayActivity.UPDATE_RESET);

    }
}
