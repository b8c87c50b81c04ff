/*
 * Volley ImageLoader that decodes downloaded images as RGB_565 and queues them at IMMEDIATE
 * priority. Each request gets listener objects holding its cache key. These pass the result back
 * through onGetImageSuccess or onGetImageError to the base loader's own handling.
 */
package com.obtatec.calendar.imagecache;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class CachedImageLoader extends ImageLoader {
	
	public CachedImageLoader(RequestQueue queue, ImageCache imageCache) {
		super(queue, imageCache);
	}

	@Override
	protected Request makeImageRequest(String requestUrl, int maxWidth,
			int maxHeight, ImageView.ScaleType scaleType, final String cacheKey) {
		// RGB_565 stores 2 bytes per pixel, half of ARGB_8888, and keeps no alpha channel.
		return new PriorityImageRequest(requestUrl, new ImageResponseListener(
				CachedImageLoader.this, cacheKey), maxWidth, maxHeight,
				scaleType, Bitmap.Config.RGB_565, new ImageErrorListener(
						CachedImageLoader.this, cacheKey), Request.Priority.IMMEDIATE);
	}

	// Widened so ImageResponseListener and ImageErrorListener can hand results back.
	@Override
	public void onGetImageSuccess(String cacheKey, Bitmap response) {
		super.onGetImageSuccess(cacheKey, response);
	}

	@Override
	public void onGetImageError(String cacheKey, VolleyError error) {
		super.onGetImageError(cacheKey, error);
	}

}
