package com.obtatec.framework.component;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the application context for code that has no context of its own. The application calls
 * init(Context) first thing in its onCreate; everything else reads it through getContext() or
 * getInstance().
 */
public final class AppContextHolder {

	/** Manifest meta-data naming the distribution channel; "default" when absent. */
	static final String CHANNEL_META_KEY = "APP_CHANNEL";
	static final String DEFAULT_CHANNEL = "default";

	private static final AppContextHolder INSTANCE = new AppContextHolder();

	private volatile Context appContext;
	private Handler mainHandler;
	private Config config;

	private AppContextHolder() {
	}

	/**
	 * Stores the application context of the given context. Called by the application.
	 */
	public static void init(Context context) {
		INSTANCE.appContext = context.getApplicationContext() != null
				? context.getApplicationContext() : context;
		INSTANCE.config = null;
	}

	public static Context getContext() {
		return INSTANCE.appContext;
	}

	public static AppContextHolder getInstance() {
		return INSTANCE;
	}

	public Context getApplicationContext() {
		return appContext;
	}

	public String getPackageName() {
		return appContext.getPackageName();
	}

	public String getChannel() {
		return getConfig().getChannel();
	}

	public synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	public synchronized Config getConfig() {
		if (config == null) {
			config = new Config(readChannel());
		}
		return config;
	}

	private String readChannel() {
		if (appContext == null) {
			return DEFAULT_CHANNEL;
		}
		try {
			ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(
					appContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null && meta.getString(CHANNEL_META_KEY) != null) {
				return meta.getString(CHANNEL_META_KEY);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return DEFAULT_CHANNEL;
	}

	/**
	 * The app's build settings read from the manifest.
	 */
	public static final class Config {
		private final String channel;

		Config(String channel) {
			this.channel = channel;
		}

		public String getChannel() {
			return channel;
		}
	}
}
