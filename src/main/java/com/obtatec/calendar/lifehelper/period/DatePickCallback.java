package com.obtatec.calendar.lifehelper.period;

import amigoui.app.u;
import amigoui.widget.AmigoDatePicker;

import android.text.format.Time;

/**
 * The header's year/month picker result: the pager jumps to the picked month.
 */
class DatePickCallback implements u {
	final DatePickerClickListener listener;

	DatePickCallback(DatePickerClickListener listener) {
		this.listener = listener;
	}

	public void onDateSet(AmigoDatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The day spinner is hidden, so the month's first day stands for the picked month.
		Time time = new Time();
		// Time.set takes day, month, year in that order; the month stays 0-based here.
		time.set(1, monthOfYear, year);
		listener.activity.goToMonth(time);
	}
}
