/*
 * Runnable that delivers already-cached info to a page's onInfoLoaded when the posted message
 * runs.
 */
package com.obtatec.calendar.almanac;

class PageUpdateTask implements Runnable {
    final GNAlmanacPage page;
    final AlmanacInfo info;

    PageUpdateTask(GNAlmanacPage page, AlmanacInfo info) {
        this.page = page;
        this.info = info;
    }

    @Override
    public void run() {
        page.onInfoLoaded(info);
    }
}
