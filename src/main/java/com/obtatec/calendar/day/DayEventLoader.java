/*
 * Extends EventLoader so the day view can put DayLoadRequest jobs on the inherited loader queue.
 */
package com.obtatec.calendar.day;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import com.android.calendar.EventLoader;

import java.util.ArrayList;

public class DayEventLoader extends EventLoader {
    public DayEventLoader(Context context) {
        super(context);
    }

    public void queueLoad(ArrayList events, Time eventDay, Runnable successCallback, Runnable cancelCallback) {
        DayLoadRequest req = new DayLoadRequest(events, eventDay, successCallback,
            cancelCallback);
        try {
            // put may block; if it is interrupted, the request is only logged and dropped, so
            // neither callback is posted.
            mLoaderQueue.put(req);
        } catch (InterruptedException e) {
            Log.e("Cal", "loadEventsInBackground() interrupted!");
        }
    }
}
