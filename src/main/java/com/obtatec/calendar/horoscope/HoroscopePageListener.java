package com.obtatec.calendar.horoscope;

import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Moves the tab indicator to the selected page and loads that page's reading.
 */
class HoroscopePageListener implements ViewPager.OnPageChangeListener {
    private static final long INDICATOR_DURATION = 300;
    final GNHoroscopeActivity activity;

    HoroscopePageListener(GNHoroscopeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // One tab is a third of the width: the indicator plus its margin on both sides.
        int tabWidth = activity.mOffset * 2 + activity.bitmapWidth;
        // Animates from the old tab, so tabMode must still hold the previous page here; it is
        // updated below. With mOffset 20 and bitmapWidth 80, a tab is 120 px, so moving from page
        // 0 to page 2 slides from 0 to 240 px.
        Animation animation = new TranslateAnimation(tabWidth * activity.tabMode,
                tabWidth * position, 0, 0);
        // Keeps the indicator at its destination after the animation ends.
        animation.setFillAfter(true);
        animation.setDuration(INDICATOR_DURATION);
        activity.indicatorImage.startAnimation(animation);
        activity.tabMode = position;
        // Called after tabMode changes, so the reply is routed to the newly selected page.
        activity.updateHoroscope();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
