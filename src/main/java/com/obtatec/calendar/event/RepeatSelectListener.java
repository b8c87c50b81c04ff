package com.obtatec.calendar.event;

import android.content.DialogInterface;

/**
 * Solar repeat dialog: takes the picked repeat value and shows it on the repeat button.
 */
class RepeatSelectListener implements DialogInterface.OnClickListener {
    final EditEventActivity activity;

    RepeatSelectListener(final EditEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.mRepeatPosition = which;
        // Position and value can differ, since the list may lack an option. mRepeatType holds the
        // repeat type itself (0 to 9).
        activity.mRepeatType = (Integer) activity.mRepeatValues.get(which);
        activity.updateRepeatText();
        // The statistics labels follow the repeat values, which stay fixed when the weekday
        // option is absent from the list.
        activity.reportRepeatClick(activity.mRepeatType);
        dialog.dismiss();
    }
}
