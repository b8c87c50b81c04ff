/*
 * Wraps one PiflowInfoManager behind a process-wide singleton and caches a single banner news
 * item. initialize must run first: it creates the PiflowInfoManager and, when news is enabled and
 * isNotChinese() is false, prefetches the banner. Before initialize and after release, the
 * SDK-backed methods do nothing. BannerCallback writes cachedBanner back into this object.
 */
package com.obtatec.calendar.inveno;

import android.content.Context;
import android.content.Intent;

import com.android.calendar.R;
import com.obtatec.calendar.setting.SettingsPrefs;
import com.obtatec.framework.LanguageManager;
import com.obtatec.framework.component.AppContextHolder;
import com.obtatec.framework.network.NetworkUtils;
import com.obtatec.framework.util.ToastUtils;
import com.inveno.se.NContext;
import com.inveno.se.PiflowInfoManager;
import com.inveno.se.callback.DownloadCallback;
import com.inveno.se.model.FlowNewsinfo;

public final class InvenoNewsManager {
    private PiflowInfoManager manager;
    /**
     * Package-private so BannerCallback can set it; null means no banner is cached.
     */
    FlowNewsinfo cachedBanner;

    InvenoNewsManager() {
        // Configures NContext with the application context before any PiflowInfoManager can exist,
        // since initialize needs an instance first.
        NContext.getInstance().initConfig(AppContextHolder.getInstance().getApplicationContext());
    }

    public static InvenoNewsManager getInstance() {
        return InvenoManagerHolder.INSTANCE;
    }

    public void loadFlows(DownloadCallback callback, int pageSize,
                          int page) {
        if (manager != null) {
            manager.getFlows(callback, pageSize, page);
        }
    }

    /**
     * When a banner is cached, onDone runs at once and no request is made. Otherwise, or when
     * forceRefresh drops the cache, it asks for one banner in category "0", and BannerCallback
     * runs onDone only after a non-empty result arrives.
     */
    public void loadBanner(Runnable onDone, boolean forceRefresh) {
        if (forceRefresh) {
            cachedBanner = null;
        }
        if (cachedBanner != null) {
            if (onDone != null) {
                onDone.run();
            }
        } else if (manager != null) {
            manager.getBannerNews(new BannerCallback(this, onDone),
                    1, "0");
        }
    }

    public void openInveno(Context context) {
        if (!NetworkUtils.getInstance().isNetworkAvailable()) {
            ToastUtils.showToast(context, context.getString(R.string.inveno_no_network));
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, InvenoActivity.class);
        context.startActivity(intent);
    }

    public void markRead(String newsId, int type) {
        if (manager != null) {
            manager.updateFlowRead(newsId, type);
        }
    }

    public void getBannerNews(DownloadCallback callback, int count,
                              String category) {
        if (manager != null) {
            manager.getBannerNews(callback, count, category);
        }
    }

    public void initialize() {
        Context appCtx = AppContextHolder.getInstance().getApplicationContext();
        // Reuses an existing PiflowInfoManager, so repeated initialize calls create only one until
        // release.
        if (manager == null) {
            manager = new PiflowInfoManager(appCtx);
        }
        SettingsPrefs prefs = new SettingsPrefs(appCtx);
        if (prefs.isNewsEnabled() && !LanguageManager.getInstance().isNotChinese()) {
            loadBanner(null, true);
        }
    }

    public void release() {
        cachedBanner = null;
        if (manager != null) {
            manager.release();
            manager = null;
        }
    }

    public FlowNewsinfo getCachedBanner() {
        return cachedBanner;
    }
}
