/*
 * Retry limit of 10, a short timeout of 5000 ms, enabled and disabled flags, and a batch size of
 * five per request.
 */
package com.zaltavia.statistics.business;

/**
 * 重试相关的常量集合
 */
public final class RetryConstants {
	/**
	 * 默认最大的重试次数
	 */
	public static final int MAX_RETRY_COUNT = 10;

	/**
	 * 默认的超时时间 5s
	 */
	public static final int DEFAULT_TIMEOUT_MILLIS_SHORT = 5 * 1000;

	public static final int FLAG_ENABLED = 1;
	public static final int FLAG_DISABLED = 0;

	/**
	 * 单次请求的批量大小
	 */
	public static final int BATCH_SIZE = 5;
}
