/*
 * Statistics backend that forwards lifecycle and click events to Baidu StatService. init sets the
 * app key, the channel from the app config and the send strategy, using the application context.
 * The other methods pass straight through, and the one-argument onEvent gives every event the
 * "CLICK" label.
 */
package com.obtatec.calendar.statistics;

import android.content.Context;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.obtatec.framework.component.AppContextHolder;

final class BaiduStatistics extends StatisticsDelegate {
    private static final String appKey = "YOUR_BAIDU_APP_KEY";
    private static final String clickAction = "CLICK";

    @Override
    void init() {
        Context c = AppContextHolder.getInstance().getApplicationContext();
        StatService.setAppKey(appKey);
        StatService.setAppChannel(c, AppContextHolder.getInstance().getConfig().getChannel(), true);
        StatService.setOn(c, 1);
        StatService.setSendLogStrategy(c, SendStrategyEnum.SET_TIME_INTERVAL, 12, true);
        StatService.setDebugOn(true);
    }

    @Override
    void onResume(Context context) {
        StatService.onResume(context);
    }

    @Override
    void onPause(Context context) {
        StatService.onPause(context);
    }

    /**
     * Events without a label are sent with clickAction as their label.
     */
    @Override
    void onEvent(Context context, String eventId) {
        StatService.onEvent(context, eventId, clickAction);
    }

    @Override
    void onEvent(Context context, String eventId, String label) {
        StatService.onEvent(context, eventId, label);
    }
}
