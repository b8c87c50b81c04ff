/*
 * Runs on the main thread after DataInitTask: it attaches the activity as listener, refreshes the
 * pager and updates the selected day.
 */
package com.obtatec.calendar.lifehelper.period;

class PostInitTask implements Runnable {
	final DataInitTask task;

	PostInitTask(DataInitTask task) {
		this.task = task;
	}

	public void run() {
		task.activity.dataHelper.setListener(task.activity);
		task.activity.refreshPagerDay();
		task.activity.updateSelectedDay();
	}
}
