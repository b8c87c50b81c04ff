/*
 * Negative button of the date picker opened by showDatePickerDialog: it only cancels the dialog,
 * so nothing is written to prefs and the summary stays as it was.
 */
package com.obtatec.calendar.lifehelper.period.setting;

import android.content.DialogInterface;

class DatePickerCancelListener implements DialogInterface.OnClickListener {
    final GNPeriodInfoSetting setting;

    DatePickerCancelListener(GNPeriodInfoSetting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
