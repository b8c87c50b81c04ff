/*
 * Watches content changes for the agenda screen. While the activity is resumed it asks for a
 * refresh at once, and otherwise it sets pendingRefresh so the activity can refresh later.
 */
package com.obtatec.calendar.event;

import android.database.ContentObserver;
import android.os.Handler;

import com.obtatec.framework.log.Logger;

class AgendaChangeObserver extends ContentObserver {
	final AgendaActivity activity;

	AgendaChangeObserver(AgendaActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}

	/**
	 * Returning true means changes flagged as self-caused are delivered too.
	 */
	@Override
	public boolean deliverSelfNotifications() {
		return true;
	}

	@Override
	public void onChange(boolean selfChange) {
		Logger.log("Agenda", "onChange " + selfChange);
		if (activity.isResumed) {
			activity.scheduleRefresh();
		} else {
			activity.pendingRefresh = true;
		}
	}
}
