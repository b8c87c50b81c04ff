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
				"mIdle " + activity.autoScroll + "," + activity.selectionIndex);
		// While the list is moving, the jump is deferred: resumed makes the scroll listener select
		// today once the list is idle.
		if (activity.autoScroll) {
			activity.listView.setSelection(activity.selectionIndex);
		} else {
			activity.resumed = true;
		}
		activity.firstLoad = true;
	}
}
