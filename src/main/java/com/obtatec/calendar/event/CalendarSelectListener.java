package com.obtatec.calendar.event;

import android.content.DialogInterface;

/**
 * Calendar account dialog: the picked account becomes the event's calendar and the default one.
 */
class CalendarSelectListener implements DialogInterface.OnClickListener {
    final EditEventActivity activity;

    CalendarSelectListener(final EditEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // An index outside the account list selects nothing, but the dialog still closes.
        if ((which >= 0) && (which < activity.mCalendarAccounts.size())) {
            activity.selectAccount(activity.mCalendarAccounts.get(which));
        }
        dialog.dismiss();
    }
}
