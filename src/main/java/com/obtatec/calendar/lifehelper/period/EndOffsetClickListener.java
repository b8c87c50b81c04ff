/*
 * On click, applies a pending period-end change; only when the helper reports a change does it ask
 * the activity to refresh its pages.
 */
package com.obtatec.calendar.lifehelper.period;

import android.view.View;

class EndOffsetClickListener implements View.OnClickListener {
	final GNPeriodMainActivity activity;

	EndOffsetClickListener(GNPeriodMainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		// The null check covers clicks made before DataInitTask has created the helper.
		if ((activity.dataHelper != null) && (activity.dataHelper.applyEndChange())) {
			activity.notifyPagesChanged(GNPeriodMainActivity.REFRESH_PAGES);
		}
	}
}
