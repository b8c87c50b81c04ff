/*
 * On click, applies a pending start move; only when the helper reports a change are the pages told
 * to refresh with the new data.
 */
package com.obtatec.calendar.lifehelper.period;

import android.view.View;

class StartOffsetClickListener implements View.OnClickListener {
	final GNPeriodMainActivity activity;

	StartOffsetClickListener(GNPeriodMainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		if ((activity.dataHelper != null) && (activity.dataHelper.applyStartChange())) {
			activity.notifyPagesChanged(GNPeriodMainActivity.REFRESH_PAGES);
		}
	}
}
