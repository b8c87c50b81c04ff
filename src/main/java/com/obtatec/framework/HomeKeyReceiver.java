/*
 * Turns system close-dialogs broadcasts into listener calls, choosing home or recent apps from the
 * reason extra, which is matched case-insensitively. The watcher's dispatching flag stays raised
 * during the callbacks, so add and remove requests made inside them are queued. Afterwards the
 * flag is cleared and the queue is flushed.
 */
package com.obtatec.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class HomeKeyReceiver extends BroadcastReceiver {

	final HomeKeyWatcher watcher;

	HomeKeyReceiver(HomeKeyWatcher watcher) {
		super();
		this.watcher = watcher;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			String reason = intent.getStringExtra(HomeKeyWatcher.EXTRA_REASON);
			if (HomeKeyWatcher.REASON_HOME_KEY.equalsIgnoreCase(reason)) {
				for (HomeKeyListener listener : watcher.listeners) {
					watcher.isDispatching = true;
					listener.onHomeKeyPressed();
				}
			} else if (HomeKeyWatcher.REASON_RECENT_APPS.equalsIgnoreCase(reason)) {
				for (HomeKeyListener listener : watcher.listeners) {
					watcher.isDispatching = true;
					listener.onRecentAppsPressed();
				}
			}
			// Runs for any close-dialogs broadcast, whatever the reason, so queued changes are
			// always applied.
			watcher.isDispatching = false;
			watcher.flushPendingChanges();
		}
	}

}
