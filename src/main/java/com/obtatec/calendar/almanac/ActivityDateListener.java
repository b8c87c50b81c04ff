/*
 * Forwards a day chosen in a page's date picker to the activity, which moves the pager to that
 * day.
 */
package com.obtatec.calendar.almanac;

import android.text.format.Time;

import java.lang.ref.WeakReference;

// 选中某天后，让activity切换到对应的页面;
class ActivityDateListener implements DateChangeListener {
    /**
     * A weak reference does not keep the activity alive; once it is cleared, or the time is null,
     * the event is dropped.
     */
    private WeakReference activityRef = null;

    public ActivityDateListener(GNAlmanacActivity activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public void onDateChanged(Time time) {
        GNAlmanacActivity activity = (GNAlmanacActivity) activityRef.get();
        if (activity != null && time != null) {
            activity.showDate(time);
        }
    }
}
