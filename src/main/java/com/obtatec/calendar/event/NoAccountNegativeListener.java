package com.obtatec.calendar.event;

import android.content.DialogInterface;

/**
 * "No" in the no-calendar dialog: without a calendar the event can't be saved, so the screen
 * closes.
 */
class NoAccountNegativeListener implements DialogInterface.OnClickListener {
    final EditEventActivity activity;

    NoAccountNegativeListener(final EditEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // No calendar is chosen and nothing is saved; finishing is the whole response.
        activity.finish();
    }
}
