/*
 * Keeps the process-wide list of home key listeners and registers the broadcast receiver that
 * feeds them as soon as it is built. Changes requested while the receiver is dispatching go to
 * pending add and remove lists. flushPendingChanges merges them into the live list once the
 * callbacks finish, so the list isn't changed during iteration.
 */
package com.obtatec.framework;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public class HomeKeyWatcher {

	static final String REASON_HOME_KEY = "homekey";

	static final String REASON_RECENT_APPS = "recentapps";

	private static final String TAG = "HomeKeyWatcher";

	static final String EXTRA_REASON = "reason";

	
	private static final boolean DEBUG = false;
	
	private Context mContext;

	private IntentFilter closeDialogFilter;

	private HomeKeyReceiver receiver;
	
	/**
	 * Duplicates are allowed, so a listener added twice is called twice per key press.
	 */
	List<HomeKeyListener> listeners;
	
	private List<HomeKeyListener> pendingAdds;
	
	private List<HomeKeyListener> pendingRemoves;
	
	boolean isDispatching = false;
	

	HomeKeyWatcher(Context context) {
		if (context == null) {
			throw new NullPointerException("The context is null!");
		}
		this.mContext = context;
		this.closeDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		this.receiver = new HomeKeyReceiver(this);
		this.listeners = new ArrayList<HomeKeyListener>();
		this.pendingAdds = new ArrayList<HomeKeyListener>();
		this.pendingRemoves = new ArrayList<HomeKeyListener>();
		this.enable();
	}

	private void enable() {
		this.mContext.registerReceiver(receiver,closeDialogFilter);
	}
	
	
	public static HomeKeyWatcher getInstance() {
		return HomeKeyWatcherHolder.WATCHER;
	}

	/**
	 * Adds run before removes, so a listener both added and removed during one dispatch ends up
	 * absent; removeAll drops every copy of a removed listener.
	 */
	final void flushPendingChanges() {
		listeners.addAll(pendingAdds);
		pendingAdds.clear();
		listeners.removeAll(pendingRemoves);
		pendingRemoves.clear();
	}
	
	
	public void addListener(HomeKeyListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("The listener is null!");
		}
		if(isDispatching){
			pendingAdds.add(listener);
		}else{
			listeners.add(listener);
		}
	}

	/**
	 * Outside a dispatch, only the first matching entry is removed.
	 */
	public void removeListener(HomeKeyListener listener) {
		if(isDispatching){
			pendingRemoves.add(listener);
		}else{
			listeners.remove(listener);
		}
	}

}
