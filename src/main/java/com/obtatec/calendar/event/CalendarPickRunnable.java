package com.obtatec.calendar.event;

/**
 * Opens the calendar account dialog, posted a moment after the button was tapped.
 */
class CalendarPickRunnable implements Runnable {
    final EditEventActivity activity;

    CalendarPickRunnable(final EditEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This runs after a delay, so by then the screen may be closing or have no accounts;
        // either case opens no dialog.
        if ((! activity.isFinishing()) && (! activity.mCalendarAccounts.isEmpty())) {
            activity.showCalendarDialog();
        }
    }
}
