/*
 * Startup stage bounds: first index 0 and a maximum of 3.
 */
package com.zaltavia.statistics.business;

/**
 * 启动相关<br/>
 */
public final class StartupConstants {

	public static final int FIRST = 0;

	public static final int MAX_STAGE = 3;

}
