package com.obtatec.calendar.event;

import android.content.DialogInterface;

/**
 * Sits on the OK button of the "this / all" dialog: the scope picked (or the first item's)
 * stays in mEditScope and editing goes on.
 */
class ModifyPositiveListener implements DialogInterface.OnClickListener {
    ModifyPositiveListener(final EditEventActivity activity) {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // This only closes the dialog, because the scope was stored when an item was tapped.
        dialog.dismiss();
    }
}
