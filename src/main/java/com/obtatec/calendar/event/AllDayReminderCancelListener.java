package com.obtatec.calendar.event;

import android.content.DialogInterface;

/**
 * Cancel button of the all-day reminder dialog: closes it and keeps the current choice.
 */
class AllDayReminderCancelListener implements DialogInterface.OnClickListener {
    /**
     * The activity is not kept; cancelling needs nothing from the screen.
     */
    AllDayReminderCancelListener(final EditEventActivity activity) {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
