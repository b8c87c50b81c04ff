/*
 * Size units in bytes, KB 1024 and MB 1048576, plus a count of 30 named MONTH.
 */
package com.zaltavia.statistics.business;

/**
 * 大小类相关常量
 */
public final class SizeConstants {

	public static final int B = 1;
	public static final int MONTH = 30;

	public static final int UNIT_KB = 1024;
	public static final int UNIT_MB = 1024 * 1024;
}
