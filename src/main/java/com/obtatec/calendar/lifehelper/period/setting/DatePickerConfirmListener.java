/*
 * Positive button of the date picker. It reads the chosen day from the AmigoDatePicker returned by
 * dialog.G(), stores it as a Julian day under the preference key, and passes a formatted date to
 * the listener. A Julian day int is the same form that initPreferences and showDatePickerDialog
 * turn back into a Time with setJulianDay.
 */
package com.obtatec.calendar.lifehelper.period.setting;

import amigoui.app.t;
import amigoui.preference.AmigoPreference;
import amigoui.preference.p;
import amigoui.widget.AmigoDatePicker;

import android.content.DialogInterface;
import android.text.format.Time;

import com.obtatec.calendar.display.TimeUtils;

class DatePickerConfirmListener implements DialogInterface.OnClickListener {
    final GNPeriodInfoSetting setting;
    final t dialog;
    final Time time;
    final AmigoPreference preference;
    final p listener;

    DatePickerConfirmListener(GNPeriodInfoSetting setting, t dialog, Time time, AmigoPreference preference, p listener) {
        this.setting = setting;
        this.dialog = dialog;
        this.time = time;
        this.preference = preference;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        AmigoDatePicker datepicker = dialog.G();
        // Time.set takes the day of month first, then the month, then the year.
        time.set(datepicker.getDayOfMonth(), datepicker.getMonth(), datepicker.getYear());
        int julianDay = Time.getJulianDay(TimeUtils.toMillis(time, true), time.gmtoff);
        // commit() writes synchronously, so the new day is in prefs before listener.a runs and
        // before any later isPeriodInfoComplete check.
        setting.prefs.edit().putInt(preference.getKey(), julianDay).commit();
        if(listener != null) {
            String summary = setting.formatDate(time);
            listener.a(preference, summary);
        }
    }
}
