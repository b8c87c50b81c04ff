/*
 * Shared constants: provider URIs and column names for the user-improvement and account state,
 * metadata key names, flag and no-value markers, SQL fragments, map keys for recorded events, and
 * the SDK version.
 */
package com.zaltavia.statistics.business;

/**
 * 统计SDK相关常量
 */
public final class StatsConstants {

	// 用户改善开关状态相关的关键字
	public static final String USER_IMPROVEMENT_PROVIDER_URI = "content://com.obtatec.gncustomerservice/improvement";
	/**
	 * CustomerServiceStateReader treats only the text Y in this column as enabled;
	 * SettingsStateReader reads the user_experience setting, where 1 means enabled and 0 disabled.
	 */
	public static final String USER_IMPROVEMENT_PROVIDER_COLUMN_STATE = "state";
	public static final String USER_IMPROVEMENT_ENABLED_BY_CUSTOMER_SERVICE = "Y";
	public static final String USER_IMPROVEMENT_SETTING_PROVIDER_COLUMN_STATE = "user_experience";
	public static final int USER_IMPROVEMENT_ENABLED_BY_SETTING = 1;
	public static final int USER_IMPROVEMENT_DISABLED_BY_SETTING = 0;

	public static final String ACCOUNT_STATUS_PROVIDER_URI = "content://com.obtatec.account/accountStatus";

	public static final String GN_CHANNEL_ID = "YJ_CHANNEL_ID";
	public static final String GN_APP_ID = "YJ_APP_ID";

	public static final byte BYTE_ONE = 1;
	public static final byte BYTE_TWO = 2;
	public static final byte BYTE_THREE = 3;
	public static final byte BYTE_FOUR = 4;

	public static final int MAX_CACHE_ITEMS = 8;
	public static final int MAX_THREAD_POOL_SIZE = 4;
	public static final int DEFAULT_TIMEOUT_MILLIS = 5000;

	public static final String STATUS_KEY = "status";
	public static final String ENCODING_UTF8 = "UTF-8";

	public static final long NO_VALUE_LONG = -1;
	/**
	 * getMaxIdGotten returns this when no id is stored, and saveMaxIdGotten never writes it.
	 */
	public static final String NO_VALUE_STRING = "-1";

	public static final int FLAG_TRUE = 1;
	public static final int FLAG_FALSE = 0;
	// 数据库相关
	// sql
	public static final String SQL_AND = " AND ";
	/**
	 * Pieces for building selection strings, e.g. name + SQL_EQUALS + SQL_PLACEHOLDER gives "name
	 * = ?", joined with SQL_AND.
	 */
	public static final String SQL_EQUALS = " = ";
	public static final String SQL_PLACEHOLDER = "?";

	// 记录activity页面事件
	public static final String ACTIVITY_NAME_KEY = "activityName";

	// 记录app页面事件
	public static final String SEPARATOR = "￥";
	public static final String EVENT_ID = "eventId";
	public static final String PARAM_MAP_KEY = "paramMap";
	public static final String EVENT_LABEL = "eventLabel";

	// 记录崩溃
	public static final String ERROR_EXCEPTION_KEY = "errorException";
	public static final String INVOKE_TIME_KEY = "invokeTime";

	// 版本
	public static final String SDK_VERSION = "2.0.2.e";
	
	public static final int MIN_SDK_VERSION = 19;
	
	

}
