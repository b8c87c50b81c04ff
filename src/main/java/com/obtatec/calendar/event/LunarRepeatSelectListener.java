package com.obtatec.calendar.event;

import android.content.DialogInterface;

/**
 * Lunar repeat dialog: takes the picked lunar repeat value and shows it on the repeat button.
 */
class LunarRepeatSelectListener implements DialogInterface.OnClickListener {
    final EditEventActivity activity;

    LunarRepeatSelectListener(final EditEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // which indexes mLunarRepeatValues, whose order matches the dialog's labels. Both the
        // position and its value are kept.
        activity.mLunarRepeatPosition = which;
        // The value is 0, 8, 9 or 7 (custom), as buildLunarRepeatOptions fills them.
        activity.mLunarRepeatType = (Integer) activity.mLunarRepeatValues.get(which);
        activity.updateLunarRepeatText();
        // Reported by value: 0 none, 8 lunar monthly, 9 lunar yearly.
        activity.reportLunarRepeatClick(activity.mLunarRepeatType);
        dialog.dismiss();
    }
}
