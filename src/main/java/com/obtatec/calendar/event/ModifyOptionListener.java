package com.obtatec.calendar.event;

import android.content.DialogInterface;

import com.obtatec.calendar.eventhelper.EventHelper;

/**
 * The items of the "this / all" dialog for a recurring event: the first changes only the opened
 * instance, the second every instance.
 */
class ModifyOptionListener implements DialogInterface.OnClickListener {
    final EditEventActivity activity;

    ModifyOptionListener(final EditEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Only item 0 maps to MODIFY_SELECTED; any other index means all instances. Nothing is
        // saved until later.
        activity.mEditScope = which == 0 ? EventHelper.MODIFY_SELECTED : EventHelper.MODIFY_ALL;
    }
}
