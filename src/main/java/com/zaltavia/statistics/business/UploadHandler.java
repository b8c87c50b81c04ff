/*
 * Runs on the manager's main handler thread and turns the delayed UPLOAD_TIMEOUT message into a
 * queued upload task. Other codes are ignored. Exceptions are printed rather than rethrown, so
 * they do not escape to the looper.
 */
package com.zaltavia.statistics.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltavia.statistics.util.LogUtils;
import com.zaltavia.statistics.util.Utils;

class UploadHandler extends Handler {

    final ZaltaViaManager manager;

    public UploadHandler(ZaltaViaManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {

        if (Utils.isNull(msg)) {
            return;
        }

        try {
            switch (msg.what) {
                case EventTypes.UPLOAD_TIMEOUT:
                    LogUtils.logd("ZaltaViaManager", "handle message UPLOAD_WHEN_EVENT_TIMEOUT ");
                    manager.postUploadTask();
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
