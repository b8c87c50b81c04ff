package com.obtatec.calendar.lifehelper.period;

import android.text.format.Time;
import android.view.View;

import com.obtatec.calendar.display.TimeUtils;

class TodayClickListener implements View.OnClickListener {
	final GNPeriodMainActivity activity;

	TodayClickListener(GNPeriodMainActivity paramGNPeriodMainActivity) {
		activity = paramGNPeriodMainActivity;
	}

	/**
	 * Moves the pager to the month that contains today.
	 */
	public void onClick(View paramView) {
		Time time = TimeUtils.getCurrentTime();
		activity.goToMonth(time);
	}
}
