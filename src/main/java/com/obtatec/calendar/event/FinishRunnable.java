package com.obtatec.calendar.event;

/**
 * Closes the edit screen once the "saved" toast has had time to show.
 */
class FinishRunnable implements Runnable {
    final EditEventActivity activity;

    FinishRunnable(final EditEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The screen may already be closing another way, so it is never finished twice.
        if (! activity.isFinishing()) {
            activity.finish();
        }
    }
}
