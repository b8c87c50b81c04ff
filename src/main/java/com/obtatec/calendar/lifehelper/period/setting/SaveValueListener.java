package com.obtatec.calendar.lifehelper.period.setting;

import amigoui.preference.AmigoPreference;
import amigoui.preference.p;

import android.content.DialogInterface;

/**
 * Saves the picked number under the preference key, then refreshes the summary. messageRes is the
 * unit string.
 */
class SaveValueListener implements DialogInterface.OnClickListener {
    final GNPeriodInfoSetting setting;
    final AmigoPreference preference;
    final p listener;
    final int messageRes;

    SaveValueListener(GNPeriodInfoSetting gnperiodinfosetting, AmigoPreference amigopreference, p p1, int i) {
        setting = gnperiodinfosetting;
        preference = amigopreference;
        listener = p1;
        messageRes = i;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int which) {
        setting.prefs.edit().putInt(preference.getKey(), setting.selectedValue).commit();
        if(listener != null) {
            // E.g. 28 and the day unit give "28" plus that unit. With a null listener, the summary
            // is not refreshed.
            String summary = (new StringBuilder()).append(setting.selectedValue).append(setting.getString(messageRes)).toString();
            listener.a(preference, summary);
        }
    }
}
