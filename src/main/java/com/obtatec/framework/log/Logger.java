package com.obtatec.framework.log;

import android.util.Log;

/**
 * The app's log front: every level goes to android.util.Log under the caller's tag.
 * d/debug/log/print are the debug level under the names the callers use; error logs the
 * throwable's stack as well.
 */
public final class Logger {

	private Logger() {
	}

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into "null", since Log rejects a null message.
		Log.d(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void log(String tag, String msg) {
		d(tag, msg);
	}

	public static void print(String tag, String msg) {
		d(tag, msg);
	}

	public static void error(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
