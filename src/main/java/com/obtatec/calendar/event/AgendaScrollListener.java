/*
 * Tracks list scrolling for the agenda activity. It updates button visibility on every scroll,
 * records the first visible row and its top offset as the anchor, and carries out a deferred jump
 * to today once scrolling stops.
 */
package com.obtatec.calendar.event;

import android.view.View;
import android.widget.AbsListView;

import com.obtatec.framework.log.Logger;

class AgendaScrollListener implements AbsListView.OnScrollListener {
	final AgendaActivity activity;

	AgendaScrollListener(AgendaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Logger.log("Agenda", "onScroll firstVisibleItem = " + firstVisibleItem
				+ ",visibleItemCount = " + visibleItemCount
				+ ",totalItemCount = " + totalItemCount + ","
				+ activity.adapter.getItemAt(firstVisibleItem));
		activity.updateButtonVisibility(firstVisibleItem, visibleItemCount,
				totalItemCount);

		// At the very top, and only while anchorIndex is still 0, row 0 and its pixel offset are
		// recorded. mTop is 0 when no child view exists yet.
		if (visibleItemCount != 0 && activity.anchorIndex == 0
				&& firstVisibleItem == 0) {
			activity.anchorItem = activity.adapter
					.getItemAt(firstVisibleItem);
			View firstChild = activity.listView.getChildAt(0);
			activity.mTop = (firstChild == null ? 0 : firstChild.getTop());
			activity.anchorIndex = firstVisibleItem;
		}

		// firstLoad is set by any scroll-state change, a date pick or a tap on the today button.
		// After that, every scroll moves the anchor to the new first visible row.
		if (activity.firstLoad) {
			View firstChild = activity.listView.getChildAt(0);
			activity.mTop = (firstChild == null ? 0 : firstChild.getTop());
			if (activity.anchorIndex != firstVisibleItem) {
				activity.anchorItem = activity.adapter
						.getItemAt(firstVisibleItem);
				activity.anchorIndex = firstVisibleItem;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Logger.log("Agenda", "scrollState " + scrollState);
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			activity.listIdle = true;
			// A tap on the today button made during a fling is applied here. It selects
			// selectionIndex and hides the back button.
			if (activity.jumpToTodayPending) {
				activity.jumpToTodayPending = false;
				activity.listView.setSelection(activity.selectionIndex);
				activity.setBackButtonVisibility(View.GONE);
			}
		} else {
			activity.listIdle = false;
		}
		activity.firstLoad = true;
	}

}
