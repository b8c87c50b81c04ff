/*
 * Hands a decoded bitmap back to its loader under the cache key it was created with.
 */
package com.obtatec.calendar.imagecache;

import android.graphics.Bitmap;

import com.android.volley.Response;

class ImageResponseListener implements Response.Listener {

	final CachedImageLoader loader;
	final String cacheKey;
	
	ImageResponseListener(CachedImageLoader loader, String cacheKey) {
		this.loader = loader;
		this.cacheKey = cacheKey;
	}

	@Override
	public void onResponse(Object resp) {
		// The raw Response.Listener delivers an Object, which is cast to Bitmap and passed to the
		// typed overload.
		onResponse((Bitmap) resp);
	}
	
	public void onResponse(Bitmap response) {
		loader.onGetImageSuccess(cacheKey, response);
	}
}
