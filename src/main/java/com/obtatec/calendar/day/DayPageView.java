package com.obtatec.calendar.day;

/**
 * Implemented by the views shown as pages of the day pager.
 */
interface DayPageView {
    /**
     * Receives the page's scroll position from DayPageTransformer.
     */
    void setPageAlpha(final float alpha);
    void setSelectedDay(int currentItem, boolean fromUserSwipe);
	void setDayOffset(int pageOffset, int operation);
}
