package com.obtatec.calendar.event;

import android.content.DialogInterface;

/**
 * Cancel button of the reminder dialog: closes it and keeps the current choice.
 */
class ReminderCancelListener implements DialogInterface.OnClickListener {
    final EditEventActivity activity;

    ReminderCancelListener(final EditEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
