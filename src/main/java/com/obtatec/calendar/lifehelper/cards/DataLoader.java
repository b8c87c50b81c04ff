/*
 * Supplies life-helper card data and icons. requestData stores a callback Message and starts at
 * most one DataLoadRunnable at a time, guarded by the callbacks lock. That thread reads the cached
 * network response or the bundled asset. fetchDataFromNetwork separately queues a network request.
 * Its listeners set the preference flag and call handleResponse, which preloads every item's icon.
 * The flag saved under CACHE_UPDATED_KEY records whether the request cache is expected to hold a
 * usable response, and DataLoadRunnable clears it when that response does not parse to items.
 */
package com.obtatec.calendar.lifehelper.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.calendar.CalendarApplication;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.R;
import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.NetworkImageView;
import com.obtatec.calendar.GlobalShareDataManager;
import com.obtatec.calendar.imagecache.CachedImageLoader;
import com.obtatec.calendar.imagecache.PriorityImageRequest;
import com.obtatec.calendar.imagecache.PriorityStringRequest;
import com.obtatec.framework.network.NetworkUtils;
import com.obtatec.framework.component.AppContextHolder;
import com.obtatec.framework.log.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.WeakHashMap;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataLoader {
    private static final String CALLBACK_KEY = "get_data_callback";

    public static final String HOROSCOPE_TYPE = "horoscope";
    public static final String ALMANAC_TYPE = "almanac";
    public static final String PERIOD_TYPE = "period";
    public static final String START_ACTIVITY_PREFIX = "startact:";

    private static final String CACHE_UPDATED_KEY = "lhelper_data_updated";
    private static final String DRAWABLE_PREFIX = "R.drawable.";

    private static final String LOCAL_DATA_FILE_NAME = "life_helper.txt";
    private static final String VERSION_SUFFIX = "&v=0";
    private static final String TAG = "LifeHelper";
    final static boolean DEBUG = Log.isLoggable(TAG, Log.VERBOSE);

    /**
     * Built once at class load from the app channel; callers choose this URL when
     * GlobalShareDataManager reports the calendar directory exists.
     */
    final static String TEST_URL = "https://test.lifehelper.example/calendar/tools?channel=" + AppContextHolder.getInstance().getChannel() + VERSION_SUFFIX;
    final static String PRODUCTION_URL = "https://api.lifehelper.example/calendar/tools?channel=" + AppContextHolder.getInstance().getChannel() + VERSION_SUFFIX;

    /**
     * Non-null while a load thread runs; it is set in requestData and cleared by DataLoadRunnable,
     * both under the callbacks lock.
     */
    static Thread dataThread = null;
    /**
     * Holds the most recent callback Message under CALLBACK_KEY and doubles as the lock object; it
     * is created lazily by requestData.
     */
    static WeakHashMap callbacks;
    /**
     * Orders items by ascending sequence.
     */
    static Comparator ITEM_COMPARATOR = new ItemComparator();

    /**
     * A value such as "R.drawable.ic_x" is resolved by resource name "ic_x". If no such drawable
     * exists (id 0), card_default_icon becomes the default image. The error image is set in every
     * case, including an empty url.
     */
    public static void setIconImage(NetworkImageView iconView, String url, CachedImageLoader imageLoader) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith(DRAWABLE_PREFIX)) {
                int res = iconView.getResources().getIdentifier(url.replace(DRAWABLE_PREFIX, ""), "drawable", AppContextHolder.getInstance().getPackageName());
                iconView.setDefaultImageResId(res == 0 ? R.drawable.card_default_icon : res);
            } else {
                iconView.setImageUrl(url, imageLoader);
            }
        }
        iconView.setErrorImageResId(R.drawable.card_default_icon);
    }

    static boolean saveCacheState(boolean hasCacheState) {
        log("markCacheState-:" + hasCacheState);
        // commit writes synchronously and returns whether the write succeeded.
        return getSharedPreferences().edit()
                .putBoolean(CACHE_UPDATED_KEY, hasCacheState).commit();
    }

    private static void preloadIcon(String url) {
        Context context = AppContextHolder.getInstance().getApplicationContext();
        int size = (int) context.getResources().getDimension(R.dimen.card_item_icon_size);
        // Decodes to a square of the card icon dimension in RGB_565 at LOW priority.
        Request request = new PriorityImageRequest(url, new BitmapResponseListener(), size, size,
                ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new BitmapErrorListener(), Request.Priority.LOW
        );
        CalendarApplication.getVolleyRequestQ().add(request);
    }

    static String readCachedResponse(String url) {
        String result = null;
        try {
            // When the cache has no entry for url, reading entry.data throws; that is caught
            // below, so null is returned.
            Cache.Entry entry = CalendarApplication.getVolleyRequestQ().getCache().get(url);
            result = new String(entry.data,
                    HttpHeaderParser.parseCharset(entry.responseHeaders)
            );
        } catch (Exception e) {
            log(e.getMessage());
        }
        return result;
    }

    /**
     * Returns null for empty input, malformed JSON or a missing "result" array, the last through
     * the caught exception. Entries that fromJson rejects are skipped, so the list may be shorter
     * than the array. The list stays in array order until the caller sorts it.
     */
    static List parseItems(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            List<LifeHelperItem> itemList = new ArrayList<LifeHelperItem>();
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray jsonArray = jsonObject.optJSONArray(LifeHelperItem.RESULT_KEY);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    LifeHelperItem lifeHelperItem = LifeHelperItem.fromJson(item);
                    if (lifeHelperItem != null) {
                        itemList.add(lifeHelperItem);
                    }
                }
                return itemList;
            } catch (Exception e) {
                log(e.getMessage());
            }
        }
        return null;
    }

    /**
     * Each call replaces the stored Message. If a thread is already running, no second one starts
     * and the running one delivers to the newest Message.
     */
    public static void requestData(Message message) {
        if (callbacks == null) {
            callbacks = new WeakHashMap();
        }
        synchronized (callbacks) {
            callbacks.put(CALLBACK_KEY, message);
            if (dataThread == null) {
                dataThread = new Thread(new DataLoadRunnable(), "thread-getlifedata");
                dataThread.setPriority(Thread.MAX_PRIORITY);
                dataThread.start();
            }
        }
    }

    private static SharedPreferences getSharedPreferences() {
        return GeneralPreferences.getSharedPreferences(AppContextHolder.getInstance().getApplicationContext());
    }

    static boolean hasCache() {
        // Defaults to false when the flag was never written.
        boolean hasCache = getSharedPreferences().getBoolean(CACHE_UPDATED_KEY, false);
        log("hasCache-:"+hasCache);
        return hasCache;
    }

    static final void log(String message) {
        // DEBUG is evaluated once at class load, so logging cannot be switched on later without a
        // restart.
        if (DEBUG) {
            // Appending "" turns a null message into the text "null".
            Logger.print(TAG, message + "");
        }
    }

    /**
     * A null result, as on the error path, is replaced by the cached response for url. Each item's
     * "icon" is collected first, with optString giving "" when it is absent, and then every
     * collected URL is preloaded.
     */
    static void handleResponse(String url, String result) {
        log("getBitmapBackGround-result:" + result);
        try {
            if (result == null) {
                result = readCachedResponse(url);
            }
            if (!TextUtils.isEmpty(result)) {
                List<String> urlList = new ArrayList<String>();
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.optJSONArray(LifeHelperItem.RESULT_KEY);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    String _url = item.optString("icon");
                    urlList.add(_url);
                }
                for (String _url : urlList) {
                    preloadIcon(_url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any parse failure the cache entry is dropped, so DataLoadRunnable's cache read
            // returns null and it uses the bundled data instead.
            CalendarApplication.getVolleyRequestQ().getCache().remove(url);
        }
    }

    //预加载卡片icon
    public static void fetchDataFromNetwork() {
        // Does nothing without network. Otherwise the response, cached under this URL, is what
        // DataLoadRunnable later reads once DataResponseListener sets the flag.
        NetworkUtils helper = NetworkUtils.getInstance();
        if(helper .isNetworkAvailable()){
            String url = GlobalShareDataManager.getInstance().isCalendarDirExists()?TEST_URL:PRODUCTION_URL;
            log("getDataOnBackGround-url:" + url);
            Request request = new PriorityStringRequest(url, new DataResponseListener(url), new DataErrorListener(url), Request.Priority.LOW);
            CalendarApplication.getVolleyRequestQ().add(request);
        }
    }

    static String readLocalData() {
        String json = null;
        AssetManager assetManager = AppContextHolder.getInstance().getApplicationContext().getAssets();
        InputStream is = null;
        try {
            is = assetManager.open(LOCAL_DATA_FILE_NAME);
            // The buffer is sized from available() and filled by a single read, then decoded as
            // UTF-8; null is returned if the asset cannot be opened.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            json = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

}
