package com.obtatec.calendar.event;

import android.content.DialogInterface;

/**
 * Cancel button of the repeat dialog: closes it and keeps the current choice.
 */
class RepeatCancelListener implements DialogInterface.OnClickListener {
    RepeatCancelListener(final EditEventActivity activity) {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
