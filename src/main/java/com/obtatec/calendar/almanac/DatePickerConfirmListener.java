/*
 * Positive-button handler that copies the picked day into the page and reports it through the
 * page's dateListener.
 */
package com.obtatec.calendar.almanac;

import amigoui.widget.AmigoDatePicker;

import android.content.DialogInterface;

// 确定按钮;
class DatePickerConfirmListener implements DialogInterface.OnClickListener {
    final GNAlmanacPage page;

    DatePickerConfirmListener(GNAlmanacPage page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AmigoDatePicker picker = page.datePickerDialog.G();
        int year = picker.getYear();
        // 月份从0开始，可以直接设置到Time上;
        int month = picker.getMonth();
        int day = picker.getDayOfMonth();

        // Nothing happens when the picked day equals the page's day, or when no listener is set;
        // in both cases selectedTime stays as it is.
        if (page.selectedTime.year != year || page.selectedTime.month != month
                || page.selectedTime.monthDay != day) {
            // 告诉外面父控件，哪天被选中了;
            if (page.dateListener != null) {
                page.selectedTime.year = year;
                page.selectedTime.month = month;
                page.selectedTime.monthDay = day;
                // normalize(true) recomputes the derived fields and ignores DST. The listener
                // receives the page's own selectedTime object, not a copy.
                page.selectedTime.normalize(true);
                page.dateListener.onDateChanged(page.selectedTime);
            }
        }
    }
}
