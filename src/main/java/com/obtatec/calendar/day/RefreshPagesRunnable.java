/*
 * Deferred call to the listener's refreshChildPages, posted when the pager has no child pages yet.
 */
package com.obtatec.calendar.day;

  class RefreshPagesRunnable implements Runnable {
    final PageChangeListener outer;

    RefreshPagesRunnable(PageChangeListener pageChangeListener) {
        outer = pageChangeListener;
    }

    @Override
    public void run() {
        outer.refreshChildPages();
    }
}
