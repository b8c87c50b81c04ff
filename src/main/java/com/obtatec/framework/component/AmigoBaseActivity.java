package com.obtatec.framework.component;

import android.app.ActionBar;
import android.app.Activity;
import android.view.Menu;

import amigoui.app.AmigoActionBar;

/**
 * Base of the app's screens: hands out the window's action bar as an AmigoActionBar and can hide
 * every options-menu item (e.g. while a search field fills the bar).
 */
public class AmigoBaseActivity extends Activity {

	private AmigoActionBar amigoActionBar;
	private boolean optionsMenuHidden;

	/**
	 * The window's action bar, or null when the theme has none.
	 */
	public AmigoActionBar getAmigoActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar == null) {
			return null;
		}
		// Rebuilt when the window's action bar changes, so the wrapper never points at a stale
		// bar.
		if (amigoActionBar == null || amigoActionBar.getActionBar() != actionBar) {
			amigoActionBar = new AmigoActionBar(actionBar);
		}
		return amigoActionBar;
	}

	/**
	 * With true, every options-menu item is hidden until this is called again with false.
	 */
	public void setOptionsMenuHideMode(boolean hide) {
		// Invalidates only on a real change, so repeated calls do not rebuild the menu.
		if (optionsMenuHidden != hide) {
			optionsMenuHidden = hide;
			invalidateOptionsMenu();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs after super on every preparation, so items added at any time are hidden or shown
		// alike.
		boolean result = super.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(!optionsMenuHidden);
		}
		return result;
	}
}
