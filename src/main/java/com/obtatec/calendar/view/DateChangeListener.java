/*
 * Date-picker callback for DateFieldView. It stores the picked year, month and day on the host and
 * calls updateSelectedDate. It then writes mSelectedDate to the first tab as yyyy/MM/dd, formatted
 * in the host calendar's time zone.
 */
package com.obtatec.calendar.view;

import amigoui.widget.AmigoDatePicker;

import java.text.SimpleDateFormat;

class DateChangeListener implements amigoui.widget.q {
    final DateFieldView host;

    DateChangeListener(DateFieldView host) {
        this.host = host;
    }

    @Override
    public void a(AmigoDatePicker view, int year, int monthOfYear, int dayOfMonth) {
        host.mYear = year;
        host.mMonth = monthOfYear;
        host.mDay = dayOfMonth;
        host.updateSelectedDate();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        sdf.setTimeZone(host.mCalendar.getTimeZone());
        host.firstTab.setText(sdf.format(host.mSelectedDate));
    }
}
