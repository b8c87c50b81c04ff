/*
 * Keeps the banner title and indicator dots in step with the ViewPager. When a page is selected,
 * the listener shows that item's title, resets the previously selected page's dot to the normal
 * drawable and marks the new page's dot as selected. currentPage starts at 0 to match the pager's
 * first page.
 */
package com.obtatec.calendar.inveno;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.calendar.R;
import com.inveno.se.model.FlowNewsinfo;

class BannerPageChangeListener implements ViewPager.OnPageChangeListener {

	final InvenoActivity activity;
	
	BannerPageChangeListener(InvenoActivity activity) {
	    this.activity = activity;
	    currentPage = 0;
	}

	private int currentPage;
	
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
        
	    BannerPagerAdapter adapter = activity.bannerAdapter;
	    // The position indexes both the adapter's list and bannerIndicators, which holds four
	    // dots. The adapter caps its list at BANNER_COUNT, which is 4.
	    FlowNewsinfo item = (FlowNewsinfo) adapter.getNews().get(position);
		
		activity.bannerTitle.setText(item != null ? item.getTitle() : "");
		
		((View) activity.bannerIndicators.get(currentPage)).setBackgroundResource(R.drawable.banner_indicator_normal);
		
		((View) activity.bannerIndicators.get(position)).setBackgroundResource(R.drawable.banner_indicator_selected);
		
		currentPage = position;
	}

}
