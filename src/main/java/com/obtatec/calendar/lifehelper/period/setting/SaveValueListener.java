/*
 * OK button of the number picker dialog from showNumberPickerDialog. It commits
 * setting.selectedValue, then passes the number followed by the unit text (for example 28 and the
 * days unit) to listener.a, which shows it and may flag an alert change.
 */
package com.obtatec.calendar.lifehelper.period.setting;

import amigoui.preference.AmigoPreference;
import amigoui.preference.p;

import android.content.DialogInterface;

/**
 * Saves the picked number under the preference key, then refreshes the summary. unitRes is the
 * unit string.
 */
class SaveValueListener implements DialogInterface.OnClickListener {
    final GNPeriodInfoSetting setting;
    final AmigoPreference preference;
    final p listener;
    final int unitRes;

    SaveValueListener(GNPeriodInfoSetting setting, AmigoPreference preference, p listener, int unitRes) {
        this.setting = setting;
        this.preference = preference;
        this.listener = listener;
        this.unitRes = unitRes;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // selectedValue is either the seed from the stored value or default, or the last value
        // scrolled to through NumberPickerListener.
        setting.prefs.edit().putInt(preference.getKey(), setting.selectedValue).commit();
        if(listener != null) {
            String summary = (new StringBuilder()).append(setting.selectedValue).append(setting.getString(unitRes)).toString();
            listener.a(preference, summary);
        }
    }
}
