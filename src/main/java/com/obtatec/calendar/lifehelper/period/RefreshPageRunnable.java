/*
 * Sends event 2, which PeriodMonthPage handles by rebinding its month.
 */
package com.obtatec.calendar.lifehelper.period;

class RefreshPageRunnable implements Runnable {
	final GNPeriodMainActivity activity;

	RefreshPageRunnable(GNPeriodMainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.notifyPagesChanged(2);
	}
}
