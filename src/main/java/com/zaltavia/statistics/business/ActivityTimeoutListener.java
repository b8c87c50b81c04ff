/*
 * Handles inserts into the table it is registered on by resetting the manager's delayed upload.
 * Any pending timeout message is cancelled first. A new one is scheduled only when the value
 * passed in reaches the configured upload threshold and shouldUpload allows it.
 */
package com.zaltavia.statistics.business;

import com.zaltavia.statistics.business.config.ConfigHolder;
import com.zaltavia.statistics.business.listener.ActivityEventListener;

class ActivityTimeoutListener extends ActivityEventListener {

	final ZaltaViaManager manager;

	ActivityTimeoutListener(ZaltaViaManager zaltaViaManager) {
		manager = zaltaViaManager;
	}

	@Override
	public void onDataInserted(long timeout) {
		manager.cancelUploadTimeout();
		if (isSessionTimedOut(timeout)) {
			if (manager.shouldUpload()) {
				manager.scheduleUploadTimeout();
			}
		}
	}

	private boolean isSessionTimedOut(long timeout) {
		return timeout >= ConfigHolder.getInstance().getConfig().getUploadThreshold();
	}

	@Override
	public void onDataDeleted(long timeout) {
		// do nothing
	}
}
