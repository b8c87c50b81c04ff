/*
 * Runs agenda messages on the handler's thread through a WeakReference, so a pending message does
 * not keep the activity alive. Messages are dropped once the activity is collected. MSG_REFRESH
 * passes the event list and arg1 == 0 to refreshEvents, and MSG_SEARCH passes the query string to
 * searchEvents.
 */
package com.obtatec.calendar.event;

import android.os.Handler;
import android.os.Message;

import com.obtatec.framework.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class AgendaHandler extends Handler {

	private WeakReference activityRef;

	public AgendaHandler(AgendaActivity activity) {
		activityRef = new WeakReference(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Logger.log("Agenda", "msg!" + msg.what);
		if (activityRef != null) {
			AgendaActivity activity = (AgendaActivity) activityRef.get();
			if (activity != null) {
    			switch (msg.what) {
    	            case AgendaActivity.MSG_REFRESH:
    					activity.refreshEvents((ArrayList) msg.obj,
    							msg.arg1 == 0);
    					break;
    	            case AgendaActivity.MSG_SEARCH:
    				    activity.searchEvents((String) msg.obj);
    				    break;
    			}
			}
		}
	}
}
