package com.obtatec.calendar.event;

import android.content.DialogInterface;

/**
 * Cancel button of the calendar account dialog: closes it and keeps the current choice.
 */
class CalendarCancelListener implements DialogInterface.OnClickListener {
    /**
     * The activity is not kept; dismissing leaves the selected account as it was.
     */
    CalendarCancelListener(final EditEventActivity activity) {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
