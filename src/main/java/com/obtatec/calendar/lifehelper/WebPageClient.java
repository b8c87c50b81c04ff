/*
 * Tracks page loads for WebPageActivity: each start shows the progress bar and blocks network
 * images, and each finish hides the bar and unblocks them. It also filters link navigation,
 * swallowing three app schemes and passing tel: and mailto: links to the activity.
 */
package com.obtatec.calendar.lifehelper;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obtatec.framework.log.Logger;

class WebPageClient extends WebViewClient {
    final WebPageActivity activity;

    WebPageClient(WebPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Logger.d("WebPageActivityDebug", "onPageFinished url = " + url);
        activity.progressBar.setVisibility(View.INVISIBLE);
        activity.webView.getSettings().setBlockNetworkImage(false);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The history index is computed only for the log; any exception while copying the list
        // leaves it at -1.
        int index = -1;
        try {
            WebBackForwardList history = activity.webView.copyBackForwardList();
            if (history != null) {
                index = history.getCurrentIndex();
            }
        } catch (Exception e) {
            index = -1;
        }
        Logger.d("WebPageActivityDebug", "onPageStarted url = " + url);
        Logger.d("WebPageActivityDebug", "onPageStarted index = " + index);
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.webView.getSettings().setBlockNetworkImage(true);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Only adds a log of the code and URL to the default handling.
        Logger.d("WebPageActivityDebug", "errorCode = " + errorCode
                + ",failingUrl = " + failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Empty URLs are left to the WebView.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // A URL containing any of these schemes anywhere is consumed: returning true stops the
        // WebView from loading it and nothing else opens it, so such links do nothing.
        if (url.contains("itaobao://") || url.contains("itmall://")
                || url.contains("tmall://")) {
            return true;
        }
        if (activity.handleSpecialScheme(url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
