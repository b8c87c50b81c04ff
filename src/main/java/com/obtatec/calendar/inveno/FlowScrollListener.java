/*
 * Loads the next page of news when scrolling stops with the last row visible. While the list has
 * items, that last row is the trailing placeholder.
 */
package com.obtatec.calendar.inveno;

import android.widget.AbsListView;

class FlowScrollListener implements AbsListView.OnScrollListener {

    final InvenoActivity activity;
    
    FlowScrollListener(InvenoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE 
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            // pageIndex is pre-incremented and stored on the activity, so the first request after
            // the initial page asks for index 1. showEmptyState later reads that stored value.
            activity.newsManager.loadFlows(activity.flowCallback, InvenoActivity.PAGE_SIZE, ++activity.pageIndex);
        }
    }
    
}
