/*
 * Logs failures of the icon preload requests that DataLoader queues; the failure is otherwise
 * ignored.
 */
package com.obtatec.calendar.lifehelper.cards;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class BitmapErrorListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        DataLoader.log("startBitmapRq-onErrorResponse:" + volleyError.getMessage());
    }
}
