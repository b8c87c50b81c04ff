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
	/**
	 * At most one destroyed page is kept for reuse.
	 */
	private PeriodMonthPage recycledPage;
	private PeriodDataHelper dataHelper;
	private Context mContext;
	private int pageCount;

	public PeriodMonthPagerAdapter(Context paramContext, PeriodDataHelper paramPeriodDataHelper) {
		mContext = paramContext;
		// The page count is fixed when the adapter is constructed.
		pageCount = TimeUtils.getMonthCount();
		dataHelper = paramPeriodDataHelper;
	}

	public void setDataHelper(PeriodDataHelper paramPeriodDataHelper) {
		// A recycled page still holds the old helper, so it is dropped.
		recycledPage = null;
		dataHelper = paramPeriodDataHelper;
	}

	public void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject) {
		Log.d(TAG, "destroyItem-position:" + paramInt + paramObject);
		PeriodMonthPage localGNPeriodMonthPage = (PeriodMonthPage) paramObject;
		paramViewGroup.removeView(localGNPeriodMonthPage);
		// Children are cleared before the page is kept for reuse.
		localGNPeriodMonthPage.removeAllViews();
		recycledPage = localGNPeriodMonthPage;
	}

	/**
	 * Invalidates every child so pages redraw after each pager update.
	 */
	public void finishUpdate(ViewGroup paramViewGroup) {
		Log.d(TAG, "finishUpdate");
		int i = paramViewGroup.getChildCount();
		for (int j = 0;; j++) {
			if (j >= i)
				return;
			paramViewGroup.getChildAt(j).invalidate();
		}
	}

	public int getCount() {
		return pageCount;
	}

	public int getItemPosition(Object paramObject) {
		return super.getItemPosition(paramObject);
	}

	public Object instantiateItem(ViewGroup paramViewGroup, int paramInt) {
		Log.d(TAG, "instantiateItem-position:" + paramInt);
		PeriodMonthPage page = null;
		if (recycledPage == null) {
			page = new PeriodMonthPage(mContext, dataHelper);
		} else {
			page = recycledPage;
			recycledPage = null;
		}
		page.setPageIndex(paramInt);
		paramViewGroup.addView(page);
		return page;
	}

	public boolean isViewFromObject(View paramView, Object paramObject) {
		return paramView == paramObject;
	}

	public void restoreState(Parcelable paramParcelable, ClassLoader paramClassLoader) {
	}

	/**
	 * No pager state is saved or restored.
	 */
	public Parcelable saveState() {
		return null;
	}

	public void startUpdate(ViewGroup paramViewGroup) {
		Log.d(TAG, "startUpdate");
	}
}
