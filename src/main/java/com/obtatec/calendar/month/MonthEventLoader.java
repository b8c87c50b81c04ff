package com.obtatec.calendar.month;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import com.android.calendar.EventLoader;

import java.util.ArrayList;

/**
 * Hands a month page's per-day event lists over through the loader thread.
 */
public class MonthEventLoader extends EventLoader {
    private static final String TAG = "MonthEventLoader";

    public MonthEventLoader(Context context) {
        super(context);
    }

    /**
     * dayEvents holds one list per day from start (inclusive) to end (exclusive). success is posted
     * to the main thread once the request has run; cancel (may be null) if it was skipped.
     */
    public void load(ArrayList dayEvents, Time start, Time end, Runnable success, Runnable cancel) {
        // put may wait; if the thread is interrupted the request is dropped and neither callback
        // runs.
        MonthLoadRequest request = new MonthLoadRequest(dayEvents, start, end, success, cancel);
        try {
            mLoaderQueue.put(request);
        } catch (InterruptedException e) {
            Log.e(TAG, "load() interrupted!");
        }
    }

    private static class MonthLoadRequest implements LoadRequest {
        final ArrayList dayEvents;
        final Time start;
        final Time end;
        final Runnable successCallback;
        final Runnable cancelCallback;

        MonthLoadRequest(ArrayList dayEvents, Time start, Time end, Runnable successCallback,
                Runnable cancelCallback) {
            this.dayEvents = dayEvents;
            this.start = start;
            this.end = end;
            this.successCallback = successCallback;
            this.cancelCallback = cancelCallback;
        }

        @Override
        public void processRequest(EventLoader loader) {
            // Runs on the loader thread; the loader's handler posts success to the main thread.
            Log.d(TAG, "processRequest:" + start + "-" + end + ", days:" + dayEvents.size());
            loader.mHandler.post(successCallback);
        }

        @Override
        public void skipRequest(EventLoader loader) {
            // With no cancel callback a skipped request posts nothing.
            if (cancelCallback != null) {
                loader.mHandler.post(cancelCallback);
            }
        }
    }
}
