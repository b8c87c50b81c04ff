package com.obtatec.calendar.lifehelper.period;

import android.content.Context;

import com.obtatec.framework.component.AppContextHolder;
import com.obtatec.framework.log.Logger;

class DataInitTask implements Runnable {
	final GNPeriodMainActivity activity;
	private Context mContext;

	public DataInitTask(GNPeriodMainActivity paramGNPeriodMainActivity, Context paramContext) {
		activity = paramGNPeriodMainActivity;
		mContext = paramContext;
	}

	/**
	 * The helper is published before PostInitTask is posted, so that task finds it set. The log
	 * shows the previous controller.
	 */
	public void run() {
		Logger.log("PeriodMainActivity",
				"DataInitTask:mPeriodDataHelper" + activity.dayController);
		PeriodDataHelper localPeriodDataHelper = new PeriodDataHelper(mContext);
		activity.dayController = localPeriodDataHelper;
		AppContextHolder.getInstance().getMainHandler().post(new PostInitTask(this));
	}
}
