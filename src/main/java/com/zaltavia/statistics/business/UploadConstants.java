/*
 * Two integer constants named after their values.
 */
package com.zaltavia.statistics.business;

public class UploadConstants {
	public static final int VALUE_TWO = 2;
	public static final int VALUE_FIVE = 5;
}
