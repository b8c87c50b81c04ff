/*
 * Callback through which a month page receives an event code, the current data helper and a date.
 */
package com.obtatec.calendar.lifehelper.period;

public abstract interface MonthEventListener {
	public abstract void onMonthEvent(int event, PeriodDataHelper dataHelper,
			int date);
}
