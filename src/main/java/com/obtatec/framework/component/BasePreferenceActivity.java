package com.obtatec.framework.component;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.obtatec.framework.LanguageManager;

import amigoui.app.AmigoActionBar;
import amigoui.preference.AmigoPreference;

/**
 * Base of the settings screens. Screens that cannot run in English open the app's main screen
 * and finish when the language is not Chinese.
 */
public class BasePreferenceActivity extends PreferenceActivity {

	private AmigoActionBar amigoActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses opt in by returning false from canRunningInEnglishEnvironment; the default
		// true redirects nothing.
		if (!canRunningInEnglishEnvironment() && LanguageManager.getInstance().isNotChinese()) {
			Intent main = getPackageManager().getLaunchIntentForPackage(getPackageName());
			// Without a launch intent the screen only finishes.
			if (main != null) {
				startActivity(main);
			}
			// finish() does not stop the subclass's onCreate, which still runs on after super
			// returns.
			finish();
		}
	}

	protected boolean canRunningInEnglishEnvironment() {
		return true;
	}

	/**
	 * Shows the title in the action bar with an up arrow that closes the screen.
	 */
	protected void initActionBar(String title) {
		AmigoActionBar actionBar = getAmigoActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(title);
		}
	}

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
	 * The preference with the given key, as the screen's XML inflated it.
	 */
	public AmigoPreference findAmigoPreference(String key) {
		// Null when no preference has the key; any other preference type fails the cast.
		return (AmigoPreference) findPreference(key);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
