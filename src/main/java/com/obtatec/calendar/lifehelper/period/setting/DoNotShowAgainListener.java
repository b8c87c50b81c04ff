/*
 * Continue button of the warning shown before a stored last period date is replaced. It saves the
 * checkbox state as the opt-out flag that isDoNotShowNext reads, then opens the date picker
 * regardless of that state. The checkbox starts checked, so continuing without touching it
 * suppresses later warnings.
 */
package com.obtatec.calendar.lifehelper.period.setting;

import amigoui.preference.AmigoPreference;
import amigoui.widget.AmigoCheckBox;

import android.content.DialogInterface;

class DoNotShowAgainListener implements DialogInterface.OnClickListener {
    final GNPeriodInfoSetting setting;
    final AmigoCheckBox checkBox;
    final AmigoPreference preference;

    DoNotShowAgainListener(GNPeriodInfoSetting setting, AmigoCheckBox checkBox, AmigoPreference preference) {
        this.setting = setting;
        this.checkBox = checkBox;
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(setting.prefs != null) {
            boolean isChecked = checkBox.isChecked();
            setting.prefs.edit().putBoolean("period_donot_show_next", isChecked).commit();
        }
        setting.showDatePickerDialog(preference, setting);
    }
}
