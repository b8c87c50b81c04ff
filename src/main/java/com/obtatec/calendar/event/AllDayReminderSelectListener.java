package com.obtatec.calendar.event;

import android.content.DialogInterface;

/**
 * Reminder dialog of all-day events: takes the picked minutes and shows them on the reminder
 * button.
 */
class AllDayReminderSelectListener implements DialogInterface.OnClickListener {
    final EditEventActivity activity;

    AllDayReminderSelectListener(final EditEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The position and the minutes are stored together. `which` indexes mAllDayReminderValues,
        // so that list must follow the dialog's item order.
        activity.mAllDayReminderPosition = which;
        activity.mAllDayReminderMinutes = (Integer) activity.mAllDayReminderValues.get(which);
        activity.updateAllDayReminderText();
        activity.reportAllDayRemindClick(which);
        dialog.dismiss();
    }
}
