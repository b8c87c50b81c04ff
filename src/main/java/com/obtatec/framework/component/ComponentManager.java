package com.obtatec.framework.component;

import com.obtatec.framework.log.Logger;

/**
 * App-wide component bookkeeping. On a crash the open registered screens are closed, so none is
 * left half-alive after the uncaught exception.
 */
public final class ComponentManager {

	private static final String TAG = "ComponentManager";
	private static final ComponentManager INSTANCE = new ComponentManager();

	private ComponentManager() {
	}

	public static ComponentManager getInstance() {
		return INSTANCE;
	}

	public void onCrash() {
		// Only activities that called addActivity are closed; others stay open.
		Logger.print(TAG, "onCrash: closing registered activities");
		ActivityRegistry.getInstance().finishAll();
	}
}
