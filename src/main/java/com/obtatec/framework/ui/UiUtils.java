package com.obtatec.framework.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obtatec.framework.log.Logger;

/**
 * Fallbacks when an app cannot be opened: the given web address is opened in whatever handles it
 * (the browser).
 */
public final class UiUtils {

	private static final String TAG = "UiUtils";

	private UiUtils() {
	}

	public static void handleFallback(String url, Context context) {
		// A null or empty address does nothing.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets a non-activity context, such as the application's, start the activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// With nothing to handle the address, the failure is only logged.
			Logger.error(TAG, "no activity for " + url, e);
		}
	}

	/**
	 * As handleFallback, with the address read from a string resource.
	 */
	public static void handleFallbackRes(int urlRes, Context context) {
		handleFallback(context.getString(urlRes), context);
	}
}
