/*
 * A pager page that shows one month through a PeriodMonthAdapter, built with the user's first day
 * of the week and the shared data helper. The adapter is set up and the page's month is bound when
 * the page is attached. onMonthEvent then updates it: 0 rereads the week start and rebinds, 2
 * rebinds, REFRESH_PAGES swaps the data helper, and REFRESH_SELECTION moves focus to a day.
 */
package com.obtatec.calendar.lifehelper.period;

import android.content.Context;
import android.text.format.Time;

import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.month.GNMonthDataAreaLayout;
import com.obtatec.framework.log.Logger;

import java.util.HashMap;

public class PeriodMonthPage extends GNMonthDataAreaLayout implements
		MonthEventListener {
	private static final String TAG = "GNPeriodMonthPage";
	private PeriodMonthAdapter adapter;
	private PeriodDataHelper dataHelper;
	private int pageIndex = 0;
	private Context mContext;
	private int mFirstDayOfWeek;

	public PeriodMonthPage(Context context, PeriodDataHelper dataHelper) {
		super(context);
		mContext = context;
		mFirstDayOfWeek = TimeUtils.getFirstDayOfWeek(mContext);
		this.dataHelper = dataHelper;
	}

	/**
	 * Events other than 0 use the adapter directly, so they expect the page to have been attached,
	 * or event 0 to have run, first.
	 */
	public void onMonthEvent(int event, PeriodDataHelper dataHelper,
			int date) {
		switch (event) {
		case 0:
			// The week start is reread before setUpAdapter, so a changed setting reaches the
			// adapter's parameters.
			mFirstDayOfWeek = TimeUtils.getFirstDayOfWeek(mContext);
			setUpAdapter();
			Time time = TimeUtils.getMonthTime(this.pageIndex);
			this.adapter.bindMonth(this, time);
			this.adapter.onRelease();
			break;
		case 2:
			this.adapter.bindMonth(this, TimeUtils.getMonthTime(this.pageIndex));
			this.adapter.onRelease();
			break;
		case GNPeriodMainActivity.REFRESH_PAGES:
			this.dataHelper = dataHelper;
			this.adapter.setDataSource(dataHelper);
			break;
		case GNPeriodMainActivity.REFRESH_SELECTION:
			adapter.setFocusedDay(date);
			break;
		default:
			break;
		}
	}

	/**
	 * pageIndex is the pager position, which TimeUtils.getMonthTime turns into a month.
	 */
	public void setPageIndex(int position) {
		pageIndex = position;
	}

	protected void showMonth(int position) {
		Time time = TimeUtils.getMonthTime(position);
		adapter.bindMonth(this, time);
		invalidate();
		Logger.log(TAG, "setMonthDisplayed:" + time);
	}

	public void clearPages() {
		removeAllViews();
	}

	/**
	 * A recycled page is attached again with a new index, so setUpAdapter reuses the existing
	 * adapter via setParams before the new month is bound.
	 */
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setUpAdapter();
		showMonth(pageIndex);
	}

	protected void setUpAdapter() {
		HashMap map = new HashMap();
		map.put("week_start", Integer.valueOf(this.mFirstDayOfWeek));
		if (adapter == null) {
			adapter = new PeriodMonthAdapter(mContext, map,
					this, this.dataHelper);
		} else {
			adapter.setParams(map);
		}
	}
}
