package com.obtatec.calendar.almanac;

// 某天的「老黄历」信息准备好后通知;
interface InfoLoadListener {
    /**
     * info is null when the day has no data.
     */
    void onInfoLoaded(AlmanacInfo info);
}
