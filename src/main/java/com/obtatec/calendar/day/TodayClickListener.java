/*
 * Moves the activity to the current day when the today button is clicked and records a statistics
 * event.
 */
package com.obtatec.calendar.day;

import android.text.format.Time;
import android.view.View;

import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.statistics.StatisticsManager;

/**
 * Click handler for the today button.
 */
class TodayClickListener implements View.OnClickListener {

    final GNDayActivity activity;

    TodayClickListener(GNDayActivity gnDayActivity) {
        activity = gnDayActivity;
    }

    @Override
    public void onClick(final View view) {
        // Set before the jump so onPageSelected commits the new page at once and treats it as a
        // user change.
        activity.isDragging = true;
        final Time today = TimeUtils.getCurrentTime();
        activity.goToDayByTime(today);
        StatisticsManager.onEvent("d_tdc");
    }
}
