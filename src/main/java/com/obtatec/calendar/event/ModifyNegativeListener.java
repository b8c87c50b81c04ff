package com.obtatec.calendar.event;

import android.content.DialogInterface;

/**
 * Sits on the Cancel button of the "this / all" dialog: nothing is to be changed, so the edit
 * screen closes.
 */
class ModifyNegativeListener implements DialogInterface.OnClickListener {
    final EditEventActivity activity;

    ModifyNegativeListener(final EditEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The dialog is dismissed before the activity that owns its window finishes.
        dialog.dismiss();
        activity.finish();
    }
}
