package com.obtatec.calendar.lifehelper.period;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
	final GNPeriodMainActivity activity;

	PageChangeListener(GNPeriodMainActivity paramGNPeriodMainActivity) {
		activity = paramGNPeriodMainActivity;
	}

	public void onPageScrollStateChanged(int paramInt) {
	}

	public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
	}

	/**
	 * The page position becomes selectedTime. After this check, jumpingToMonth is always false.
	 */
	public void onPageSelected(int paramInt) {
		activity.selectedTime = paramInt;
		if ((activity.pageOffset == 0.0F) || (activity.jumpingToMonth))
			activity.jumpingToMonth = false;
		activity.refreshHeader(activity.selectedTime);
		activity.updateSelectedDay();
	}
}
