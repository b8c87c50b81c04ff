package com.obtatec.calendar.event;

import android.content.DialogInterface;

/**
 * Back on the "this / all" dialog closes the edit screen, as its Cancel button does.
 */
class ModifyCancelListener implements DialogInterface.OnCancelListener {
    final EditEventActivity activity;

    ModifyCancelListener(final EditEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // With no scope chosen the edit ends, rather than saving with the starting scope.
        activity.finish();
    }
}
