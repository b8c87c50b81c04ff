package com.obtatec.calendar.lifehelper.period.setting;

import android.content.DialogInterface;

/**
 * Closes the date picker. Nothing is saved, and the summary stays as it was.
 */
class DatePickerCancelListener implements DialogInterface.OnClickListener {
    final GNPeriodInfoSetting setting;

    DatePickerCancelListener(GNPeriodInfoSetting gnperiodinfosetting) {
        setting = gnperiodinfosetting;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int which) {
        dialoginterface.cancel();
    }
}
