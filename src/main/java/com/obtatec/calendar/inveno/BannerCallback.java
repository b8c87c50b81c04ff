/*
 * Adapts the SDK download callback for banner requests: a success stores the first returned news
 * item in the owning manager's cachedBanner and runs the optional onDone action, while a failure
 * clears cachedBanner without running onDone.
 */
package com.obtatec.calendar.inveno;

import com.inveno.se.callback.DownloadCallback;
import com.inveno.se.model.BannerNews;
import com.inveno.se.model.FlowNewsinfo;

import java.util.List;

class BannerCallback extends DownloadCallback {
    final InvenoNewsManager owner;
    final Runnable onDone;

    BannerCallback(InvenoNewsManager owner, Runnable onDone) {
        this.owner = owner;
        this.onDone = onDone;
    }

    public void handleBanner(BannerNews news) {
        if (news == null) return;
        List infos = news.getNewsinfos();
        // An empty or null list changes nothing and skips onDone.
        if (infos != null && infos.size() > 0) {
            owner.cachedBanner = (FlowNewsinfo) infos.get(0);
            if (onDone != null) {
                onDone.run();
            }
        }
    }

    @Override
    public void onFailure(String error) {
        owner.cachedBanner = null;
    }

    @Override
    public void onSuccess(Object data) {
        handleBanner((BannerNews) data);
    }
}
