/*
 * Stores the day info fetched at launch in the activity, where getCachedInfo hands it to the page
 * showing that day.
 */
package com.obtatec.calendar.almanac;

// 获取info后，更新activity内部的相关信息;
class ActivityInfoListener implements InfoLoadListener {
    final GNAlmanacActivity activity;

    ActivityInfoListener(GNAlmanacActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInfoLoaded(AlmanacInfo info) {
        activity.currentInfo = info;
    }
}
