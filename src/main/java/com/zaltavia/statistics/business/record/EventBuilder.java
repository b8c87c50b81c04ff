/*
 * Collects raw event fields and turns them into an AnalyticsEvent tagged with the current session.
 * toEvent works after any subset of setter calls: an unset id or label stays empty, and the map is
 * rendered through Utils.getProperStringFromMap.
 */
package com.zaltavia.statistics.business.record;

import com.zaltavia.statistics.exception.NoRecordException;
import com.zaltavia.statistics.util.SessionManager;
import com.zaltavia.statistics.util.Utils;

import java.util.Map;

public class EventBuilder {
    private String rawEventId = "";
    private String rawEventLabel = "";
    private Map rawEventMap = null;
    private long time;

    public AnalyticsEvent toEvent() {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setEventId(this.rawEventId);
        analyticsEvent.setEventLabel(this.rawEventLabel);
        analyticsEvent.setTime(this.time);
        analyticsEvent.setEventParamap(Utils.getProperStringFromMap(this.rawEventMap));
        String sessionId = "";
        // When there is no current session, SessionManager throws NoRecordException, which is
        // printed and leaves the session id empty instead of failing the event.
        try {
            sessionId = SessionManager.getCurrentSession().getSessionId();
        } catch (NoRecordException e) {
            e.printStackTrace();
        }
        analyticsEvent.setSessionId(sessionId);
        return analyticsEvent;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setRawEventId(String rawEventId) {
        if (rawEventId != null) {
            this.rawEventId = rawEventId;
        }
    }

    public void setRawEventLabel(String rawEventLabel) {
        if (rawEventLabel != null) {
            this.rawEventLabel = rawEventLabel;
        }
    }

    public void setRawEventMap(Map rawEventMap) {
        this.rawEventMap = rawEventMap;
    }
}
