/*
 * Shows one web page whose title and URL arrive as intent extras, with JavaScript, zoom and DOM
 * storage turned on. onCreate reads the force-display extra before super.onCreate, then sets up
 * the action bar, views and WebView settings and loads the URL. WebPageClient drives the progress
 * bar and image blocking, and BackClickListener finishes the activity. The back key steps back
 * through WebView history unless the offline asset page is showing or there is nothing to go back
 * to.
 */
package com.obtatec.calendar.lifehelper;

import amigoui.app.AmigoActionBar;
import amigoui.widget.AmigoProgressBar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtatec.calendar.BaseCalendarActivity;
import com.obtatec.calendar.R;
import com.obtatec.framework.log.Logger;

public class WebPageActivity extends BaseCalendarActivity {
    public static final String EXTRA_TITLE = "webpage_title";
    public static final String EXTRA_URL = "webpage_url";
    /**
     * Boolean extra read by readExtras; when true, canRunningInEnglishEnvironment returns true.
     */
    public static final String EXTRA_FORCE_DISPLAY = "webpage_force_display";
    private static final boolean DEBUG = true;
    private static final String TAG = "WebPageActivityDebug";
    /**
     * Local asset page; while the WebView shows it, the back key is not used for web history.
     */
    private static final String OFFLINE_PAGE_URL = "file:///android_asset/unnetwork.html";
    WebView webView;
    AmigoProgressBar progressBar;
    private ImageView backButton;
    private TextView titleView;
    private boolean forceDisplay;
    private View.OnClickListener backClickListener = new BackClickListener(
            this);
    private WebViewClient pageClient = new WebPageClient(this);

    /**
     * Hands tel: and mailto: links to other activities through an intent parsed from the URL. It
     * returns true only if the launch succeeds, and any parse or launch exception falls through to
     * false, so the caller defers to the default WebView handling.
     */
    final boolean handleSpecialScheme(String url) {
        if (url.startsWith("tel:") || url.startsWith("mailto:")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                startActivity(intent);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    private void initView() {
        setContentView(R.layout.web_page_activity);
        backButton = (ImageView) findViewById(R.id.back_btn_webview);
        titleView = (TextView) findViewById(R.id.title_text);
        webView = (WebView) findViewById(R.id.web_page);
        progressBar = (AmigoProgressBar) findViewById(R.id.progress_bar_webview);
        backButton.setOnClickListener(backClickListener);
        // WebPageClient reads webView and progressBar from this activity, so both must be assigned
        // before any page loads.
        webView.setWebViewClient(pageClient);
    }

    private void setupActionBar() {
        AmigoActionBar actionBar = getAmigoActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            Intent intent = getIntent();
            if (intent != null) {
                // Expects the intent to carry an extras bundle; the URL is only logged here.
                String url = intent.getExtras().getString(EXTRA_URL);
                Logger.d(TAG, "initData url = " + url);
                actionBar.setTitle(intent.getExtras().getString(EXTRA_TITLE));
            }
        }
    }

    private void loadPage() {
        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getExtras().getString(EXTRA_URL);
            Logger.d(TAG, "initData url = " + url);
            String title = intent.getExtras().getString(EXTRA_TITLE);
            titleView.setText(title);
            progressBar.setVisibility(View.VISIBLE);
            // Shows the progress bar before loading; WebPageClient hides it in onPageFinished.
            webView.loadUrl(url);
        }
    }

    private void readExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            forceDisplay = intent.getExtras().getBoolean(EXTRA_FORCE_DISPLAY);
        }
    }

    /**
     * Network images start blocked. WebPageClient unblocks them when each page finishes and blocks
     * them again when the next one starts, so text appears first. getDir mode 0 is MODE_PRIVATE.
     */
    private void configureWebSettings() {
        webView.requestFocus();
        webView.setSelected(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultZoom(getZoomDensity());
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBlockNetworkImage(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        String databasePath = webView.getContext().getDir("web_databases",
                Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(databasePath);
    }

    /**
     * Maps screen density to the initial zoom: 240 dpi (DENSITY_HIGH) or more gives FAR, 160 to
     * 239 gives MEDIUM, and anything lower gives CLOSE.
     */
    private WebSettings.ZoomDensity getZoomDensity() {
        int density = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        if (density >= DisplayMetrics.DENSITY_HIGH) {
            zoomDensity = WebSettings.ZoomDensity.FAR;
        } else if (density < DisplayMetrics.DENSITY_HIGH
                && density >= DisplayMetrics.DENSITY_MEDIUM) {
            zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        } else {
            zoomDensity = WebSettings.ZoomDensity.CLOSE;
        }
        return zoomDensity;
    }

    /**
     * Compares against the URL the WebView currently reports, so this is true only while the
     * offline asset is the current page.
     */
    private boolean isOfflinePage() {
        return OFFLINE_PAGE_URL.equals(webView.getUrl());
    }

    @Override
    protected boolean canRunningInEnglishEnvironment() {
        return forceDisplay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // forceDisplay is read before super.onCreate so it is already set for any call to
        // canRunningInEnglishEnvironment made from there.
        readExtras();
        super.onCreate(savedInstanceState);
        setupActionBar();
        // initView must precede configureWebSettings and loadPage, which use the webView,
        // titleView and progressBar it looks up.
        initView();
        configureWebSettings();
        loadPage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && !isOfflinePage()
                && webView.canGoBack()) {
            // The history index is only logged; a failed copy leaves it at -1.
            int index = -1;
            try {
                WebBackForwardList history = webView.copyBackForwardList();
                if (history != null) {
                    index = history.getCurrentIndex();
                }
            } catch (Exception e) {
                index = -1;
            }
            Logger.d(TAG,
                    "onBackPressed index = " + index + ",progress "
                            + webView.getProgress());
            // Consumes the back key so the activity stays open; other keys, and back with no
            // history, fall through to the base class.
            webView.goBack();
            processed = true;
        } else {
            processed = super.onKeyDown(keyCode, event);
        }
        return processed;
    }
}
