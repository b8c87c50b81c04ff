package com.obtatec.calendar.day;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Passes the scroll position of each page to the day page view.
 */
class DayPageTransformer implements ViewPager.PageTransformer {

    final GNDayActivity activity;

    /**
     * Stores the activity; transformPage only touches the page view.
     */
    DayPageTransformer(GNDayActivity gnDayActivity) {
        activity = gnDayActivity;
    }

    /**
     * Every page in the pager must implement DayPageView, or the cast throws ClassCastException.
     */
    @Override
    public void transformPage(final View view, final float scroll) {
        ((DayPageView) view).setPageAlpha(scroll);
    }
}
