/*
 * Receives search query results, replaces the loader's shared searchResults with them sorted by
 * EventComparator, and posts MSG_REFRESH to the activity's handler with that list as the payload.
 * Everything is skipped when the activity is gone, its handler is null or the loader is released.
 */
package com.obtatec.calendar.event;

import android.database.Cursor;
import android.os.Message;

import com.obtatec.calendar.eventhelper.EventQueryCallback;
import com.obtatec.framework.log.Logger;

import java.util.ArrayList;
import java.util.Collections;

class AgendaCursorQueryListener implements EventQueryCallback {
	final AgendaLoader loader;

	AgendaCursorQueryListener(AgendaLoader loader) {
		this.loader = loader;
	}

	@Override
	// 搜索显示
	public void onQueryCompleted(ArrayList result) {
		Logger.log("AgendaLoader", "agenda onQueryCompleted!");
		if (loader.activityRef != null) {
			AgendaActivity activity = (AgendaActivity) loader.activityRef.get();
			if (activity != null) {
				if (activity.handler == null) {
					Logger.log("AgendaLoader", "agenda handler is null!");
					return;
				}
			} else {
				Logger.log("AgendaLoader", "agenda activity or result is null!");
				return;
			}
			if (!loader.released) {
				// The list sent is searchResults itself, shared under loader.mLock. arg1 stays 0,
				// so the handler passes true to refreshEvents.
				synchronized (loader.mLock) {
					loader.searchResults.clear();
					// An empty or null result still clears the list and posts a refresh, which
					// shows no rows.
					if (result != null && result.size() != 0) {
						loader.searchResults.addAll(result);
						Collections.sort(loader.searchResults,
								new AgendaLoader.EventComparator());
					}
					Message msg = activity.handler.obtainMessage();
					msg.what = AgendaActivity.MSG_REFRESH;
					msg.obj = loader.searchResults;
					msg.sendToTarget();
				}
			}
		}
	}

	@Override
	public void onCursorLoaded(Cursor cursor) {
		Logger.log("AgendaLoader", "agenda onQueryCompleted2Cursor!");
	}
}
