/*
 * Cancel button of the number picker dialog built in showNumberPickerDialog: it only cancels the
 * dialog, so a value scrolled into selectedValue is never saved.
 */
package com.obtatec.calendar.lifehelper.period.setting;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final GNPeriodInfoSetting setting;

    DialogCancelListener(GNPeriodInfoSetting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
