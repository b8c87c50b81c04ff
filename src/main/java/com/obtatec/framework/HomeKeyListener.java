/*
 * Callbacks for the home key and the recent apps key, delivered from a system broadcast.
 */
package com.obtatec.framework;

public interface HomeKeyListener {

	public void onHomeKeyPressed();

	public void onRecentAppsPressed();

}
