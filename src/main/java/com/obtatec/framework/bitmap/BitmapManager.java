package com.obtatec.framework.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.obtatec.framework.component.AppContextHolder;

/**
 * Decodes drawable resources once and keeps them in a memory cache sized to an eighth of the
 * heap, keyed by resource id.
 */
public final class BitmapManager {

	private static final BitmapManager INSTANCE = new BitmapManager();

	private final LruCache<Integer, Bitmap> cache;

	private BitmapManager() {
		// Budget in KB: a 256 MB heap gives 262144 KB / 8 = 32768 KB.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<Integer, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(Integer key, Bitmap value) {
				// Entries weigh their KB, the budget's unit; at least 1 so tiny bitmaps still
				// count against it.
				return Math.max(1, value.getByteCount() / 1024);
			}
		};
	}

	public static BitmapManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The decoded bitmap, or null when the resource is not a decodable image.
	 */
	public Bitmap getBitmap(int resId) {
		Bitmap bitmap = cache.get(resId);
		if (bitmap == null) {
			Context context = AppContextHolder.getContext();
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			// Failed decodes are not cached, so every later call tries again.
			if (bitmap != null) {
				cache.put(resId, bitmap);
			}
		}
		return bitmap;
	}
}
