/*
 * Tracks ViewPager scrolling and selection for the day activity, writing scrollOffset, visiblePage
 * and isDragging on the activity. A page change is committed through updatePage, either at once on
 * selection when there is no offset or the drag flag is set, or when scrolling goes idle outside
 * mid-swipe. Committing refreshes the selected day on each attached page, recomputes selectedDay
 * from the position and updates the cover, month title and today button.
 */
package com.obtatec.calendar.day;

import android.support.v4.view.ViewPager;

import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.statistics.StatisticsManager;
import com.obtatec.framework.log.Logger;

/**
 * Updates the activity when the selected day page changes.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
    final GNDayActivity activity;
    /**
     * Passed to every page on refresh; false only when the new position is exactly one less than
     * the previous one and the drag flag is not set.
     */
    private boolean fromUserSwipe;

    PageChangeListener(GNDayActivity gnDayActivity) {
        activity = gnDayActivity;
        fromUserSwipe = false;
    }

    private void updatePage(final int currentPosition) {
        if (activity.viewPager.getChildCount() > 0) {
            refreshChildPages();
        } else {
            // With no child pages attached yet, the refresh is retried once after 50 ms.
            activity.viewPager.postDelayed(new RefreshPagesRunnable(this), 50);
        }
        activity.selectedDay = TimeUtils.getTimeForPage(currentPosition);
        activity.updateCover(activity.selectedDay);
        activity.updateMonthTitle(activity.selectedDay);
        activity.updateTodayButton(activity.selectedDay);
        StatisticsManager.onEvent("d_m");
    }
    final void refreshChildPages() {
        final int count = activity.viewPager.getChildCount();
        DayPageView page;
        for (int i = 0; i < count; i++) {
            page = (DayPageView) activity.viewPager.getChildAt(i);
            page.setSelectedDay(activity.viewPager.getCurrentItem(),fromUserSwipe);
        }
    }

   
   
    @Override
    public void onPageScrollStateChanged(int state) {
        // Offsets strictly between 0.1 and 0.9 count as mid-swipe, e.g. 0.5 skips the update while
        // 0.95 lets it run.
        final boolean isPageScrolling = activity.scrollOffset > 0.1
                && activity.scrollOffset < 0.9;
        if (state == ViewPager.SCROLL_STATE_IDLE && !isPageScrolling) {
            // Viewpager has stopped scrolling.
            updatePage(activity.visiblePage);
        }
    }
    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        activity.scrollOffset = positionOffset;
    }

    @Override
    public void onPageSelected(final int position) {
        Logger.debug("GNDayActivity", "viewPageCL-onPageSelected:" + position);
        if (position	 - activity.visiblePage == -1 && !activity.isDragging) {
            fromUserSwipe = false;
        } else {
            fromUserSwipe = true;
        }
        activity.visiblePage = position;
        if (activity.scrollOffset == 0 || activity.isDragging) {
            // Viewpager is not scrolling at the moment, if the position isn't
            // changed by scrolling, update page immediately.
            updatePage(activity.visiblePage);
            activity.isDragging = false;
        }
    }
}
