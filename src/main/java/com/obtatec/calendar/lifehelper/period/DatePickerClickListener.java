/*
 * Opens a month-and-year picker seeded from the activity's current date, and hands the chosen date
 * to DatePickCallback.
 */
package com.obtatec.calendar.lifehelper.period;

import android.view.View;

import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.view.DayHidingDatePickerDialog;

class DatePickerClickListener implements View.OnClickListener {
	final GNPeriodMainActivity activity;

	DatePickerClickListener(GNPeriodMainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		String[] date = activity.timeHelper.getYearMonthDay();
		int year = Integer.parseInt(date[0]);
		int month = Integer.parseInt(date[1]);
		int day = Integer.parseInt(date[2]);
		// Subtracting one turns the parsed month into the zero-based month the dialog takes;
		// Integer.parseInt throws if any part is not a number.
		DayHidingDatePickerDialog datePickerDialog = new DayHidingDatePickerDialog(activity,
				6, new DatePickCallback(this), year, month - 1, day);
		TimeUtils.styleDialog(datePickerDialog);
		datePickerDialog.hideDaySpinner();
		datePickerDialog.show();
	}
}
