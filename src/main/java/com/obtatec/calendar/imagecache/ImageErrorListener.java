/*
 * Forwards a Volley request failure to its loader, together with the cache key the request was
 * made under.
 */
package com.obtatec.calendar.imagecache;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ImageErrorListener implements Response.ErrorListener {

	final CachedImageLoader loader;
	final String cacheKey;
	
	ImageErrorListener(CachedImageLoader loader, String cacheKey) {
		this.loader = loader;
		this.cacheKey = cacheKey;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		loader.onGetImageError(cacheKey, error);
	}

}
