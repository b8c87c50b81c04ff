package com.android.calendar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs load requests one at a time, in order, on a background thread. Results are posted to the
 * main thread through mHandler.
 */
public class EventLoader {
    private static final String TAG = "EventLoader";

    public Context mContext;
    public Handler mHandler = new Handler(Looper.getMainLooper());
    public LinkedBlockingQueue<LoadRequest> mLoaderQueue;
    private LoaderThread mLoaderThread;

    public interface LoadRequest {
        void processRequest(EventLoader eventLoader);

        void skipRequest(EventLoader eventLoader);
    }

    /** Ends the loader thread once it reaches this request. */
    private static class ShutdownRequest implements LoadRequest {
        @Override
        public void processRequest(EventLoader eventLoader) {
        }

        @Override
        public void skipRequest(EventLoader eventLoader) {
        }
    }

    private static class LoaderThread extends Thread {
        private final LinkedBlockingQueue<LoadRequest> mQueue;
        private final EventLoader mEventLoader;

        LoaderThread(LinkedBlockingQueue<LoadRequest> queue, EventLoader eventLoader) {
            super(TAG);
            mQueue = queue;
            mEventLoader = eventLoader;
        }

        void shutdown() {
            try {
                mQueue.put(new ShutdownRequest());
            } catch (InterruptedException ex) {
                Log.e(TAG, "LoaderThread.shutdown() interrupted!");
            }
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (true) {
                try {
                    LoadRequest request = mQueue.take();
                    if (request instanceof ShutdownRequest) {
                        return;
                    }
                    request.processRequest(mEventLoader);
                } catch (InterruptedException ex) {
                    Log.e(TAG, "background LoaderThread interrupted!");
                    return;
                }
            }
        }
    }

    public EventLoader(Context context) {
        mContext = context;
        mLoaderQueue = new LinkedBlockingQueue<LoadRequest>();
    }

    /** Call from the owner's onCreate or onResume. */
    public void startBackgroundThread() {
        mLoaderThread = new LoaderThread(mLoaderQueue, this);
        mLoaderThread.start();
    }

    /** Call from the owner's onDestroy or onPause; requests queued before it still run. */
    public void stopBackgroundThread() {
        if (mLoaderThread != null) {
            mLoaderThread.shutdown();
            mLoaderThread = null;
        }
    }
}
