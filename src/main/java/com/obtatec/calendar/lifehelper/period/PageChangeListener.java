/*
 * Tracks the pager's selected month: each selection stores the position, may clear the jump flag,
 * then refreshes the header and the selected day. Scroll callbacks do nothing.
 */
package com.obtatec.calendar.lifehelper.period;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
	final GNPeriodMainActivity activity;

	PageChangeListener(GNPeriodMainActivity activity) {
		this.activity = activity;
	}

	public void onPageScrollStateChanged(int state) {
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * The page position becomes selectedPosition. After this check, jumpingToMonth is always false.
	 */
	public void onPageSelected(int position) {
		activity.selectedPosition = position;
		if ((activity.pageOffset == 0.0F) || (activity.jumpingToMonth))
			activity.jumpingToMonth = false;
		// The header is refreshed from the stored position, so selectedPosition must be assigned
		// before this call.
		activity.refreshHeader(activity.selectedPosition);
		activity.updateSelectedDay();
	}
}
