/*
 * ImageCache for Volley's ImageLoader, backed by an in-memory LRU cache keyed by URL and limited
 * to maxSize bytes.
 */
package com.obtatec.calendar.imagecache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class LruImageCache implements ImageLoader.ImageCache {

	private LruCache cache;

	public LruImageCache(int maxSize) {
		cache = new BitmapSizedLruCache(this, maxSize);
	}

	@Override
	public Bitmap getBitmap(String url) {
		return (Bitmap) cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		// Null bitmaps are skipped, since LruCache.put rejects null values.
		if (bitmap != null) {
			cache.put(url, bitmap);
		}
	}
	
}
