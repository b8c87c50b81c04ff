/*
 * Sends event 0, which PeriodMonthPage handles by rereading the week start and rebinding its
 * month.
 */
package com.obtatec.calendar.lifehelper.period;

class ResetPageRunnable implements Runnable {
	final GNPeriodMainActivity activity;

	ResetPageRunnable(GNPeriodMainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.notifyPagesChanged(0);
	}
}
