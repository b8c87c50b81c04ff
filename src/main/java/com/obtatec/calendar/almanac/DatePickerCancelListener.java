/*
 * Negative-button handler for a page's date picker dialog; it cancels the dialog and leaves the
 * page's day unchanged.
 */
package com.obtatec.calendar.almanac;

import android.content.DialogInterface;

class DatePickerCancelListener implements DialogInterface.OnClickListener {
    final GNAlmanacPage page;

    DatePickerCancelListener(GNAlmanacPage page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
