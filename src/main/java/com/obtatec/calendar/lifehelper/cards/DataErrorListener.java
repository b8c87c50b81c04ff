/*
 * Error callback for the card-data network request. It passes a null result on to
 * DataLoader.handleResponse.
 */
package com.obtatec.calendar.lifehelper.cards;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class DataErrorListener implements Response.ErrorListener {

    /**
     * The URL the request was made for, used to look up the cached response.
     */
    final String requestUrl;

    DataErrorListener(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        DataLoader.log("getDataOnBackGround-onErrorResponse:" + volleyError.getMessage());
        // A null result makes handleResponse fall back to whatever the cache holds for this URL,
        // so icons can still be preloaded.
        DataLoader.handleResponse(requestUrl, null);
    }

}
