/*
 * Holds API level constants and fixed flags: debug output is off and every device counts as
 * supported.
 */
package com.obtatec.framework;

public final class AndroidVersion {

	public static final int JELLY_BEAN_MR2 = 18;

	public static final int LOLLIPOP = 21;

	public static final boolean DEBUG_ENABLED = isDebugEnabled();

	private static boolean isDebugEnabled() {
		return false;
	}

	public static boolean isSupportedDevice() {
		return true;
	}

}
