/*
 * Creates the watcher when this class first loads, using the application context from
 * AppContextHolder.
 */
package com.obtatec.framework;

import com.obtatec.framework.component.AppContextHolder;

final class HomeKeyWatcherHolder {

	static final HomeKeyWatcher WATCHER = new HomeKeyWatcher(AppContextHolder.getContext().getApplicationContext());
	
	private HomeKeyWatcherHolder(){
	}
}
