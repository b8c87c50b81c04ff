/*
 * Moves the agenda list to the date chosen in a date picker. It selects the header position that
 * getPositionForTime finds for that day and sets firstLoad so the scroll listener records the new
 * anchor.
 */
package com.obtatec.calendar.event;

import amigoui.app.DateSetListener;
import amigoui.widget.AmigoDatePicker;

import android.text.format.Time;

import com.obtatec.framework.log.Logger;

class AgendaDateSetListener implements DateSetListener {
	final AgendaActivity activity;

	AgendaDateSetListener(AgendaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(AmigoDatePicker view, int year, int month, int day) {
		Time t = new Time();
		t.set(day, month, year);
		int position = activity.adapter.getPositionForTime(t);
		Logger.log("Agenda", "t " + t.format2445() + ",position " + position);
		activity.firstLoad = true;
		activity.listView.setSelection(position);
	}
}
