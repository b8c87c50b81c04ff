/*
 * One shared instance reads the context AppContextHolder stores, so the check gives false until
 * the application has called init.
 */
package com.obtatec.framework.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obtatec.framework.component.AppContextHolder;

/**
 * Whether the device has a connected network, asked of the system's ConnectivityManager through
 * the application context.
 */
public final class NetworkUtils {

	private static final NetworkUtils INSTANCE = new NetworkUtils();

	private NetworkUtils() {
	}

	public static NetworkUtils getInstance() {
		return INSTANCE;
	}

	public boolean isNetworkAvailable() {
		Context context = AppContextHolder.getContext();
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// An active network that is not yet connected, or none at all, counts as unavailable, as
		// does a missing connectivity service.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
