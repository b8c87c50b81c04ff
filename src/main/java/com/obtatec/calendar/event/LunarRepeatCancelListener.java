package com.obtatec.calendar.event;

import android.content.DialogInterface;

/**
 * Cancel button of the lunar repeat dialog: closes it and keeps the current choice.
 */
class LunarRepeatCancelListener implements DialogInterface.OnClickListener {
    /**
     * The activity is not kept, because cancelling changes no screen state.
     */
    LunarRepeatCancelListener(final EditEventActivity activity) {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
