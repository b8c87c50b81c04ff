/*
 * Passes a downloaded banner result to InvenoActivity.showBanners. The activity is held through a
 * WeakReference so a pending request does not keep it alive; if it has been collected, the result
 * is dropped. Failures are ignored and leave the banner unchanged.
 */
package com.obtatec.calendar.inveno;

import com.inveno.se.callback.DownloadCallback;
import com.inveno.se.model.BannerNews;

import java.lang.ref.WeakReference;

class BannerDownloadCallback extends DownloadCallback {
	private WeakReference activityRef = null;

	public BannerDownloadCallback(InvenoActivity activity) {
		activityRef = new WeakReference(activity);
	}

	public void handleBanners(BannerNews result) {
		
		InvenoActivity activity = (InvenoActivity) activityRef.get();
		
		if (activity != null) {
			activity.showBanners(result);
		}
	}

	@Override
	public void onFailure(String errMsg) {
	}

	@Override
	public void onSuccess(Object result) {
		handleBanners((BannerNews) result);
	}
}
