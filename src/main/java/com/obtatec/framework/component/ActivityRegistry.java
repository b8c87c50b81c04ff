package com.obtatec.framework.component;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activities that registered themselves while alive, so they can all be closed at once (on a
 * crash, through ComponentManager).
 */
public final class ActivityRegistry {

	private static final ActivityRegistry INSTANCE = new ActivityRegistry();

	/**
	 * Holds strong references until removeActivity or finishAll drops them.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();

	private ActivityRegistry() {
	}

	public static ActivityRegistry getInstance() {
		return INSTANCE;
	}

	public synchronized void addActivity(Activity activity) {
		// No duplicates, so one removeActivity call is enough to drop an activity.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes every registered activity that is not already finishing and empties the list.
	 */
	synchronized void finishAll() {
		// Iterates a copy, so a removeActivity reached from finish() on this thread cannot break
		// the loop; the lock is reentrant.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
