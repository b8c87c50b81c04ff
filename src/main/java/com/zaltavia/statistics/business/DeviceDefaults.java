/*
 * Default device identifier strings, a masking string, a source tag, and integer flags for true
 * and false.
 */
package com.zaltavia.statistics.business;

/**
 * 设备相关的默认值
 */
public final class DeviceDefaults {

	public static final String MASK_STRING = "**";
	public static final String DEFAULT_IMEI = "000000000000000";
	public static final String DEFAULT_IMSI = "00000000000000";
	public static final String DEFAULT_APPID = "0123456789ABCDEF";

	public static final String SOURCE_GSE = "gse";

	public static final int FLAG_TRUE = 1;
	public static final int FLAG_FALSE = 0;
}
