package com.obtatec.calendar.day;

import android.view.View;

/**
 * Click handler that asks the activity to close.
 */
class ToolbarClickListener implements View.OnClickListener {

    final GNDayActivity activity;

    ToolbarClickListener(GNDayActivity gnDayActivity) {
        activity = gnDayActivity;
    }

    /**
     * Closing is left to the activity's onCloseRequested.
     */
    @Override
    public void onClick(final View view) {
        activity.onCloseRequested();
    }
}
