package com.obtatec.calendar.event;

import android.content.DialogInterface;

/**
 * Reminder dialog of timed events: takes the picked minutes and shows them on the reminder button.
 */
class ReminderSelectListener implements DialogInterface.OnClickListener {
    final EditEventActivity activity;

    ReminderSelectListener(final EditEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.mReminderPosition = which;
        // Minutes come from mReminderOptionValues at the tapped index. The statistics get the
        // index, not the minutes.
        activity.mReminderMinutes = (Integer) activity.mReminderOptionValues.get(which);
        activity.updateReminderText();
        activity.reportRemindClick(which);
        dialog.dismiss();
    }
}
