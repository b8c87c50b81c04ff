/*
 * Builds the activity's PeriodDataHelper on whatever thread runs this task, then posts
 * PostInitTask to the main handler so the listener is attached and the pager is refreshed on the
 * UI thread.
 */
package com.obtatec.calendar.lifehelper.period;

import android.content.Context;

import com.obtatec.framework.component.AppContextHolder;
import com.obtatec.framework.log.Logger;

class DataInitTask implements Runnable {
	final GNPeriodMainActivity activity;
	private Context mContext;

	public DataInitTask(GNPeriodMainActivity activity, Context context) {
		this.activity = activity;
		mContext = context;
	}

	public void run() {
		Logger.log("PeriodMainActivity",
				"DataInitTask:mPeriodDataHelper" + activity.dataHelper);
		activity.dataHelper = new PeriodDataHelper(mContext);
		AppContextHolder.getInstance().getMainHandler().post(new PostInitTask(this));
	}
}
