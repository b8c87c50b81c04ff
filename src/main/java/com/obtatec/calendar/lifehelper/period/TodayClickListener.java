/*
 * On click, moves the activity's month view to the current time by passing it to goToMonth.
 */
package com.obtatec.calendar.lifehelper.period;

import android.text.format.Time;
import android.view.View;

import com.obtatec.calendar.display.TimeUtils;

class TodayClickListener implements View.OnClickListener {
	final GNPeriodMainActivity activity;

	TodayClickListener(GNPeriodMainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		Time time = TimeUtils.getCurrentTime();
		activity.goToMonth(time);
	}
}
