/*
 * Success callback for the card-data request. It marks the cache as usable and then preloads icons
 * from the response.
 */
package com.obtatec.calendar.lifehelper.cards;

import com.android.volley.Response;

final class DataResponseListener implements Response.Listener<String> {

    final String requestUrl;

    DataResponseListener(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    @Override
    public void onResponse(String string) {
        // Setting the flag first means the next DataLoadRunnable reads this cached response
        // instead of the bundled asset.
        DataLoader.saveCacheState(true);
        DataLoader.handleResponse(requestUrl, string);
    }
}
