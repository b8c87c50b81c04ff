/*
 * Default limits for key length, event count, map size, string length and error text. The 300000
 * ms activity timeout, five minutes, is the delay scheduleUploadTimeout gives its upload message.
 */
package com.zaltavia.statistics.business;

/**
 * 配置默认类
 */
public final class ConfigDefaults {

	/**
	 * app事件命名长度<br/>
	 */
	public static final int MAX_KEY_LENGTH = 256;

	/**
	 * 事件的个数<br/>
	 * 
	 */
	public static final int MAX_EVENT_COUNT = 1000;

	/**
	 * 获取默认的activity超时时间
	 */

	public static final long DEFAULT_ACTIVITY_TIMEOUT_MILLIS = 300000;

	public static final int CFG_DEFAULT_MAX_MAP_SIZE = 30;
	
	public static final int CFG_DEFAULT_MAX_STRING_LENGTH = 32;

	/**
	 * 30000 ms, thirty seconds; PreferenceOperator.getSessionIntervalTime returns it when no
	 * interval has been stored.
	 */
	public static final int CFG_DEFAULT_SESSION_INTERVAL_TIME = 30000;
	
	public static final int CFG_DEFAULT_MAX_ERROR_INFO_LENGTH = 5000;
}
