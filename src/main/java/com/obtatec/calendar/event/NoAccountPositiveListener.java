package com.obtatec.calendar.event;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.obtatec.framework.log.Logger;

/**
 * "Add account" in the no-calendar dialog: opens the system screen for adding an account and
 * leaves the edit screen, which has no calendar to save into.
 */
class NoAccountPositiveListener implements DialogInterface.OnClickListener {
    final EditEventActivity activity;

    NoAccountPositiveListener(final EditEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
        // CLEAR_TOP closes any screens above an existing instance of the add-account screen, so it
        // comes to the top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.debug("EditEventFragmentDebug", "no add account screen");
        }
        // The screen finishes either way, so the user never returns to an editor that has no
        // calendar.
        activity.finish();
    }
}
