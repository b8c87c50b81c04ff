package com.obtatec.framework.component;

import android.content.Context;

/**
 * The application context under the name older framework classes use; it is the one
 * AppContextHolder holds.
 */
public final class BaseApplication {

	private BaseApplication() {
	}

	public static Context getAppContext() {
		// Null until AppContextHolder.init has run.
		return AppContextHolder.getContext();
	}
}
