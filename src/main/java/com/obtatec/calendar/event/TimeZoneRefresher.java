/*
 * Runs when the zone changes: it reads the zone again, passing itself on as the next callback,
 * rebuilds zoneTime and redraws the list.
 */
package com.obtatec.calendar.event;

import android.text.format.Time;

import com.android.calendar.Utils;

class TimeZoneRefresher implements Runnable {
	final AgendaAdapter adapter;

	TimeZoneRefresher(AgendaAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.timeZone = Utils.getTimeZone(adapter.mContext, this);
		adapter.zoneTime = new Time(adapter.timeZone);
		adapter.notifyDataSetChanged();
	}
}
