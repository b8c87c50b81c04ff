/*
 * Runnable that calls finish on the held activity when it is run.
 */
package com.obtatec.calendar.day;

class FinishRunnable implements Runnable {
    final GNDayActivity activity;

    FinishRunnable(GNDayActivity gnDayActivity) {
        activity = gnDayActivity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
