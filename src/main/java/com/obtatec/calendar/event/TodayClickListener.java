package com.obtatec.calendar.event;

import android.view.View;

import com.obtatec.calendar.statistics.StatisticsManager;
import com.obtatec.framework.log.Logger;

class TodayClickListener implements View.OnClickListener {
	final AgendaActivity activity;

	TodayClickListener(AgendaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		StatisticsManager.onEvent("goto_today");
		Logger.log("Agenda",
				"mIdle " + activity.listIdle + "," + activity.selectionIndex);
		// While the list is moving, the jump is deferred: jumpToTodayPending makes the scroll
		// listener select today once the list is idle.
		if (activity.listIdle) {
			activity.listView.setSelection(activity.selectionIndex);
		} else {
			activity.jumpToTodayPending = true;
		}
		activity.firstLoad = true;
	}
}
