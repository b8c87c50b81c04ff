/*
 * Success callback for DataLoader's icon preload requests; onResponse takes no action on the
 * bitmap.
 */
package com.obtatec.calendar.lifehelper.cards;

import android.graphics.Bitmap;

import com.android.volley.Response;

final class BitmapResponseListener implements Response.Listener<Bitmap> {

    @Override
    public void onResponse(Bitmap bitmap) {
    }
}
