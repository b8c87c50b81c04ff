/*
 * LruCache whose maxSize counts bytes of bitmap data rather than entries; sizeOf casts each key to
 * String and each value to Bitmap.
 */
package com.obtatec.calendar.imagecache;

import android.graphics.Bitmap;
import android.util.LruCache;

class BitmapSizedLruCache extends LruCache {

	final LruImageCache owner;
	
	BitmapSizedLruCache(LruImageCache owner, int maxSize) {
		super(maxSize);
		this.owner = owner;
	}

	@Override
	protected int sizeOf(Object key, Object value) {
		return bitmapSize((String) key, (Bitmap) value);
	}

	// Entries are weighed by their bitmap's byte size.
	protected int bitmapSize(String key, Bitmap bitmap) {
		return bitmap.getByteCount();
	}
}
