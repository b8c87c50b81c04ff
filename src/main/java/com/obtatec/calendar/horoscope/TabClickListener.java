package com.obtatec.calendar.horoscope;

import android.view.View;

/**
 * A tap on a tab shows its page; HoroscopePageListener does the rest.
 */
class TabClickListener implements View.OnClickListener {
    final GNHoroscopeActivity activity;
    private final int index;

    TabClickListener(GNHoroscopeActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // Going through the pager means a tap and a swipe both reach the page listener.
        activity.viewPager.setCurrentItem(index);
    }
}
