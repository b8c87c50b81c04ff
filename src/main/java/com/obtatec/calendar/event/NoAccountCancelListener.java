package com.obtatec.calendar.event;

import android.content.DialogInterface;

/**
 * Back on the no-calendar dialog closes the screen as "No" does.
 */
class NoAccountCancelListener implements DialogInterface.OnCancelListener {
    final EditEventActivity activity;

    NoAccountCancelListener(final EditEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Without a calendar nothing can be saved, so the edit screen ends.
        activity.finish();
    }
}
