/*
 * Installs itself as the process-wide default uncaught exception handler when constructed, and
 * keeps whichever handler was installed before. On a crash it logs, lets the subclass handle the
 * exception, waits one second, notifies the component manager, and then passes the crash to the
 * previous handler if there was one.
 */
package com.obtatec.framework;

import com.obtatec.framework.component.ComponentManager;
import com.obtatec.framework.log.Logger;

public abstract class BaseUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "BaseUncaunghtExceptionHandler";

	/**
	 * Null when no default handler existed at construction.
	 */
	private Thread.UncaughtExceptionHandler previousHandler;

	private boolean killProcessOnCrash = false;

	public BaseUncaughtExceptionHandler() {
		this.init();
	}

	private void init() {
		this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public abstract void handleException(Throwable ex);

	public void setKillProcessOnCrash(boolean killProcessOnCrash) {
		this.killProcessOnCrash = killProcessOnCrash;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		Logger.error(TAG, "uncaughtException " + thread.getName(), ex);
		this.handleException(ex);
		// The flag currently has no effect.
		if (this.killProcessOnCrash) {

		}
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		ComponentManager.getInstance().onCrash();
		if (this.previousHandler != null) {
			this.previousHandler.uncaughtException(thread, ex);
		}
	}

}
