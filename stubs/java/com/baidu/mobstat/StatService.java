// Stand-in for the Baidu analytics SDK (com.baidu.mobstat), which cannot be had: written from its callers in this app.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * The analytics service: sends nothing anywhere; every call is written to the log under the tag
 * "StatService", with what it was given.
 */
public final class StatService {

    private static final String TAG = "StatService";

    private StatService() {
    }

    public static void setAppKey(String appKey) {
        Log.i(TAG, "setAppKey " + appKey);
    }

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
        Log.i(TAG, "setAppChannel " + channel + " save=" + saveChannel);
    }

    public static void setOn(Context context, int exceptionAnalysisFlag) {
        Log.i(TAG, "setOn " + exceptionAnalysisFlag);
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval,
            boolean onlyWifi) {
        Log.i(TAG, "setSendLogStrategy " + strategy + " interval=" + interval + " onlyWifi=" + onlyWifi);
    }

    public static void setDebugOn(boolean debugOn) {
        Log.i(TAG, "setDebugOn " + debugOn);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "onEvent " + eventId + " " + label);
    }
}
