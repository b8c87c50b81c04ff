/*
 * Connects the search box to the agenda: each text change stores the query on the activity and
 * starts a search. Submitting only hides the soft keyboard.
 */
package com.obtatec.calendar.event;

import amigoui.widget.QueryTextListener;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.obtatec.framework.log.Logger;

class AgendaQueryListener implements QueryTextListener {
	final AgendaActivity activity;

	AgendaQueryListener(AgendaActivity activity) {
		this.activity = activity;
	}

	/**
	 * Runs on every keystroke, including an empty query, and returns true to mark the change as
	 * handled.
	 */
	@Override
	public boolean onQueryTextChange(String query) {
		activity.searchQuery = query;
		activity.dispatchSearch(query);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		Logger.log("Agenda", "onQueryTextSubmit " + query);
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.searchView.getWindowToken(), 0);
		return true;
	}
}
