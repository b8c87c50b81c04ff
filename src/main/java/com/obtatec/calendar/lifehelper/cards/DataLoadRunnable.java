/*
 * Builds the sorted card list on a background thread and hands it to the Message registered by
 * DataLoader.requestData. It tries the cached network response first, if the preference flag says
 * one exists. Otherwise it falls back to the bundled asset. It then sorts by sequence and, under
 * the callbacks lock, sends the list and clears DataLoader.dataThread.
 */
package com.obtatec.calendar.lifehelper.cards;

import android.os.Message;

import com.android.calendar.CalendarApplication;
import com.obtatec.calendar.GlobalShareDataManager;

import java.util.Collections;
import java.util.List;

class DataLoadRunnable implements Runnable {

    @Override
    public void run() {
        DataLoader.log("GetDataRunnable-run");
        List list = null;
        GlobalShareDataManager manager = GlobalShareDataManager.getInstance();
        // Must match the URL fetchDataFromNetwork used, since that URL is the cache key.
        String url = manager.isCalendarDirExists()?DataLoader.TEST_URL:DataLoader.PRODUCTION_URL;
        boolean hasCache = DataLoader.hasCache();
        if (hasCache) {
            String json = DataLoader.readCachedResponse(url);
            list = DataLoader.parseItems(json);
        }
        // An empty parse result counts as a miss just like null, so a cached response with an
        // empty result array also falls through to the bundled data.
        if (list == null || (list != null && list.size() <= 0)) {
            // Clearing the flag and dropping the cache entry stops later runs from retrying this
            // response until a new network fetch sets the flag again.
            DataLoader.saveCacheState(false);
            CalendarApplication.getVolleyRequestQ().getCache().remove(url);
            String json = DataLoader.readLocalData();
            list = DataLoader.parseItems(json);
        }
        Collections.sort(list, DataLoader.ITEM_COMPARATOR);
        synchronized (DataLoader.callbacks) {
            // The latest Message stored by requestData, so a caller that registered while this
            // thread ran still receives this result.
            Message msg = (Message) DataLoader.callbacks.get("get_data_callback");
            if (msg != null) {
                // The receiving handler gets the sorted list in msg.obj.
                msg.obj = list;
                msg.sendToTarget();
            }
            // Clearing this lets the next requestData start a new thread. It is cleared under the
            // lock, so a message stored after the send above always finds it null.
            DataLoader.dataThread = null;
        }
    }
}
