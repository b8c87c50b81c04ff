/*
 * Limits on cache bytes, batch items and items per file, plus offset and limit constants that are
 * both zero.
 */
package com.zaltavia.statistics.business;

/**
 * 缓存配置相关<br/>
 */
public final class CacheConstants {

	public static final int MAX_CACHE_BYTES = 100000;
	public static final int MAX_BATCH_ITEMS = 500;
	public static final int MAX_ITEMS_PER_FILE = 10000;

	public static final int ZERO_OFFSET = 0;
	public static final int ZERO_LIMIT = 0;

}
