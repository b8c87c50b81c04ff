/*
 * Stand-in for the news SDK's story service (com.inveno.se.PiflowInfoManager) and its server,
 * which cannot be had. It serves the stories of the data file news_data.json (class-path resource
 * next to this class, kept in stubs/resources): the flow paged as asked (an empty page past the
 * end), banners from the stories marked "banner". Work runs on a background thread and every
 * answer comes on the main thread; after release() no answer is delivered. Read marks are kept in
 * the app's shared preferences "inveno_read_marks" (story id -> type).
 */
package com.inveno.se;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inveno.se.callback.DownloadCallback;
import com.inveno.se.model.BannerNews;
import com.inveno.se.model.FlowNews;
import com.inveno.se.model.FlowNewsinfo;
import com.inveno.se.model.multimedia.Imgs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PiflowInfoManager {

    private static final String DATA_FILE = "news_data.json";
    private static final String READ_MARKS = "inveno_read_marks";

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "news-service");
        t.setDaemon(true);
        return t;
    });

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean released;

    public PiflowInfoManager(Context context) {
        this.context = context != null ? context.getApplicationContext() : NContext.getInstance().getContext();
    }

    /** Page {@code page} (from 0) of {@code pageSize} stories; past the end the page is empty. */
    public void getFlows(final DownloadCallback callback, final int pageSize, final int page) {
        WORKER.execute(() -> {
            List<FlowNewsinfo> all;
            try {
                all = loadStories(false);
            } catch (Exception e) {
                fail(callback, "news data unavailable: " + e.getMessage());
                return;
            }
            List<FlowNewsinfo> pageItems = new ArrayList<FlowNewsinfo>();
            if (pageSize > 0 && page >= 0) {
                long from = (long) page * pageSize;
                for (long i = from; i < all.size() && i < from + pageSize; i++) {
                    pageItems.add(all.get((int) i));
                }
            }
            succeed(callback, new FlowNews(pageItems));
        });
    }

    /** Up to {@code count} banner stories; the data has one category, so every category gets them. */
    public void getBannerNews(final DownloadCallback callback, final int count, String category) {
        WORKER.execute(() -> {
            List<FlowNewsinfo> banners;
            try {
                banners = loadStories(true);
            } catch (Exception e) {
                fail(callback, "news data unavailable: " + e.getMessage());
                return;
            }
            if (banners.size() > count) {
                banners = new ArrayList<FlowNewsinfo>(banners.subList(0, Math.max(count, 0)));
            }
            succeed(callback, new BannerNews(banners));
        });
    }

    public void updateFlowRead(String id, int type) {
        if (id == null || context == null) {
            return;
        }
        context.getSharedPreferences(READ_MARKS, Context.MODE_PRIVATE).edit().putInt(id, type).apply();
    }

    public void release() {
        released = true;
    }

    private void succeed(final DownloadCallback callback, final Object result) {
        mainHandler.post(() -> {
            if (!released && callback != null) {
                callback.onSuccess(result);
            }
        });
    }

    private void fail(final DownloadCallback callback, final String message) {
        mainHandler.post(() -> {
            if (!released && callback != null) {
                callback.onFailure(message);
            }
        });
    }

    private static List<FlowNewsinfo> loadStories(boolean bannersOnly) throws Exception {
        InputStream in = PiflowInfoManager.class.getResourceAsStream(DATA_FILE);
        if (in == null) {
            throw new IllegalStateException(DATA_FILE + " not found");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        JSONArray array = new JSONObject(out.toString("UTF-8")).getJSONArray("news");
        List<FlowNewsinfo> stories = new ArrayList<FlowNewsinfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            if (bannersOnly && !o.optBoolean("banner")) {
                continue;
            }
            stories.add(new FlowNewsinfo(o.getString("id"), o.optInt("type"), o.getString("title"),
                    o.getString("url"), o.optString("src"), o.optString("time"),
                    new Imgs(o.optString("img", null))));
        }
        return stories;
    }
}
