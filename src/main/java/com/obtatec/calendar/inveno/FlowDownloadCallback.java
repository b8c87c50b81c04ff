/*
 * Receives each page of the news-list download for InvenoActivity, holding the activity weakly so
 * a pending request does not keep it alive. A result goes to showFlowNews. A failure calls
 * showEmptyState, which shows the empty text only for the first page. If the activity has been
 * collected, either outcome is dropped.
 */
package com.obtatec.calendar.inveno;

import com.inveno.se.callback.DownloadCallback;
import com.inveno.se.model.FlowNews;

import java.lang.ref.WeakReference;

class FlowDownloadCallback extends DownloadCallback {
    private WeakReference activityRef = null;

    public FlowDownloadCallback(InvenoActivity activity) {
        activityRef = new WeakReference(activity);
    }

    public void handleFlowNews(FlowNews result) {
        
        InvenoActivity activity = (InvenoActivity) activityRef.get();
        
        if (activity != null) {
            activity.showFlowNews(result);
        }
    }

    @Override
    public void onFailure(String errMsg) {
        final InvenoActivity activity = (InvenoActivity) activityRef.get();
        if (activity != null) {
            activity.showEmptyState();
        }
    }

    @Override
    public void onSuccess(Object result) {
        handleFlowNews((FlowNews) result);
    }
}
