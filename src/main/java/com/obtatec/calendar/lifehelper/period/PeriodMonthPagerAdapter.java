/*
 * Supplies one PeriodMonthPage per month position, with the count taken from
 * TimeUtils.getMonthCount. At most one destroyed page is kept, and the next instantiateItem reuses
 * it with only its index changed; a page binds its month when attached. setDataHelper drops the
 * kept page so later pages are built with the new helper. No pager state is saved or restored.
 */
package com.obtatec.calendar.lifehelper.period;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.obtatec.calendar.display.TimeUtils;

public class PeriodMonthPagerAdapter extends PagerAdapter {
	private static final String TAG = "GNPeriodMonthPagerAdapter";
	private PeriodMonthPage recycledPage;
	private PeriodDataHelper dataHelper;
	private Context mContext;
	private int pageCount;

	public PeriodMonthPagerAdapter(Context context, PeriodDataHelper dataHelper) {
		mContext = context;
		pageCount = TimeUtils.getMonthCount();
		this.dataHelper = dataHelper;
	}

	public void setDataHelper(PeriodDataHelper dataHelper) {
		recycledPage = null;
		this.dataHelper = dataHelper;
	}

	/**
	 * The page is emptied and kept for reuse; a second destroy before an instantiate replaces the
	 * kept page.
	 */
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.d(TAG, "destroyItem-position:" + position + object);
		PeriodMonthPage page = (PeriodMonthPage) object;
		container.removeView(page);
		page.removeAllViews();
		recycledPage = page;
	}

	/**
	 * Each child is invalidated after an update so the pages redraw.
	 */
	public void finishUpdate(ViewGroup container) {
		Log.d(TAG, "finishUpdate");
		int i = container.getChildCount();
		for (int j = 0;; j++) {
			if (j >= i)
				return;
			container.getChildAt(j).invalidate();
		}
	}

	public int getCount() {
		return pageCount;
	}

	/**
	 * The PagerAdapter default reports positions as unchanged, so existing pages are not recreated
	 * when the data set changes.
	 */
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	public Object instantiateItem(ViewGroup container, int position) {
		Log.d(TAG, "instantiateItem-position:" + position);
		PeriodMonthPage page = null;
		if (recycledPage == null) {
			page = new PeriodMonthPage(mContext, dataHelper);
		} else {
			page = recycledPage;
			recycledPage = null;
		}
		page.setPageIndex(position);
		container.addView(page);
		return page;
	}

	/**
	 * Pages are their own keys, because instantiateItem returns the view it adds.
	 */
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	public Parcelable saveState() {
		return null;
	}

	public void startUpdate(ViewGroup container) {
		Log.d(TAG, "startUpdate");
	}
}
