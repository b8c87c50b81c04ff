package com.obtatec.framework.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the application context for code that has no context of its own. The application calls
 * init(Context) first thing in its onCreate; everything else reads it through getContext() or
 * getInstance().
 */
public final class AppContextHolder {

	/** The distribution channel the app reports. */
	static final String DEFAULT_CHANNEL = "default";

	private static final AppContextHolder INSTANCE = new AppContextHolder();

	/**
	 * Volatile, so other threads see the context once init has stored it.
	 */
	private volatile Context appContext;
	private Handler mainHandler;
	private final Config config = new Config(DEFAULT_CHANNEL);

	private AppContextHolder() {
	}

	/**
	 * Stores the application context of the given context. Called by the application.
	 */
	public static void init(Context context) {
		// Falls back to the given context when it has no application context.
		INSTANCE.appContext = context.getApplicationContext() != null
				? context.getApplicationContext() : context;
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
		// Needs init to have run; before that appContext is null.
		return appContext.getPackageName();
	}

	public String getChannel() {
		return getConfig().getChannel();
	}

	/**
	 * Created lazily under the lock, so every caller shares one main-looper handler.
	 */
	public synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	public Config getConfig() {
		return config;
	}

	/**
	 * The app's build settings.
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
