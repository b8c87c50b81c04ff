package com.obtatec.calendar;

/**
 * What a page of the month pager hears from its host: the pager's scroll and selection, and page
 * changes the host asks for.
 */
public interface PageScrollListener {

    /**
     * The pager scrolled. position is the page on the left of the scroll, positionOffset how far
     * (0 to 1) it has moved towards the next one.
     */
    void onPageScrolled(int position, int positionOffsetPixels, float positionOffset);

    /** The page at position became the current one. */
    void onPageSelected(int position);

    /**
     * The host asks for a change; position is the current page. what: 0 the week start changed,
     * 1 reload the events, 2 the day changed (rebind, reload, new cover), 3 rebind and allow
     * queries again, 4 hold back queries, 5 the day screen opens, 6 it closed, 7 reset the fade.
     */
    void onPageChange(int position, int what);
}
