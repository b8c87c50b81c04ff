/*
 * Tracks one page visit: its name, activity, session, start time and duration. toPageEventString
 * and fromJson store and restore it as JSON with raw long values. toEvent turns it into a newPage
 * AnalyticsEvent whose parameters hold a formatted start time and a duration in whole seconds,
 * plus the current network type, base station info and Wi-Fi hot spot mac.
 */
package com.zaltavia.statistics.business.record;

import android.content.Context;

import com.zaltavia.statistics.business.device.DeviceInfo;
import com.zaltavia.statistics.util.NetworkUtils;
import com.zaltavia.statistics.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PageTrace {
    private static final String ACTIVITY_KEY = "activity";
    private String activityName = "";
    private long mDuration = 0L;
    private long mStartTime;
    private String pageName = "";
    private String sessionId = "";

    // Duration in seconds, at least 1.
    private long computeDuration(long duration) {
        long tmp = Utils.toSeconds(this.mDuration);
        if (tmp == 0) {
            return 1;
        }
        return tmp;
    }

    public PageTrace() {
        // Defaults the start to the current time; fromJson overwrites it with the stored value.
        this.mStartTime = System.currentTimeMillis();
    }

    public PageTrace(String pageName, long startTime) {
        // A pageName that Utils.isStringNotNull rejects leaves the name empty.
        if (Utils.isStringNotNull(pageName)) {
            this.pageName = pageName;
        }
        this.mStartTime = startTime;
    }

    /**
     * Returns null for input that Utils.isStringNull flags, for malformed JSON, or when any of the
     * five keys is missing, because getString and getLong throw JSONException.
     */
    public static PageTrace fromJson(String jsonString) {
        if (Utils.isStringNull(jsonString)) {
            return null;
        }
        PageTrace trace = new PageTrace();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            trace.setActivityName(jsonObject.getString(ACTIVITY_KEY));
            trace.setPageName(jsonObject.getString("name"));
            trace.setStartTime(jsonObject.getLong("start_time"));
            trace.setSessionId(jsonObject.getString("session_id"));
            trace.setDuration(jsonObject.getLong("duration"));
            return trace;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each call reads the network and device state at conversion time, not the state at the time
     * of the visit.
     */
    public AnalyticsEvent toEvent(Context context) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setEventId("newPage");
        event.setTime(mStartTime);
        event.setSessionId(sessionId);
        Map result = new HashMap();
        result.put(ACTIVITY_KEY, activityName);
        result.put("name", pageName);
        // The stored JSON keeps start_time as a raw long; only this event parameter goes through
        // Utils.formatTime.
        result.put("start_time", Utils.formatTime(mStartTime));
        result.put("duration", computeDuration(mDuration));
        String eventParam = Utils.getProperStringFromMap(result);
        event.setEventParamap(eventParam);
        event.setNetworkType(NetworkUtils.getNetworkType(context));
        event.setBaseStationInfo(DeviceInfo.getInstance().getBaseStationInfo());
        event.setWifiHotSpotMac(DeviceInfo.getWifiHotSpotMac(context));
        return event;
    }

    public String getActivityName() {
        return this.activityName;
    }

    public String getPageName() {
        return this.pageName;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public long getStartTime() {
        return this.mStartTime;
    }

    public void setActivityName(String activityName) {
        if (!Utils.isStringNull(activityName)) {
            this.activityName = activityName;
        }
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public void setPageName(String pageName) {
        if (!Utils.isStringNull(pageName)) {
            this.pageName = pageName;
        }
    }

    public void setSessionId(String sessionId) {
        if (!Utils.isStringNull(sessionId)) {
            this.sessionId = sessionId;
        }
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    /**
     * Writes the same five keys that fromJson reads; a JSONException is printed, and the keys
     * already put are still returned.
     */
    public String toPageEventString() {
        JSONObject result = new JSONObject();
        try {
            result.put("name", this.pageName);
            result.put("start_time", this.mStartTime);
            result.put(ACTIVITY_KEY, this.activityName);
            result.put("session_id", this.sessionId);
            result.put("duration", this.mDuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    @Override
    public String toString() {
        return toPageEventString();
    }
}
