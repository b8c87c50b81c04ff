package com.obtatec.framework.util;

/**
 * Null/empty checks on strings. Text that is only whitespace counts as null.
 */
public final class StringUtils {

	private StringUtils() {
	}

	public static boolean isNull(String s) {
		// "  " counts as null, since trim drops all leading and trailing whitespace.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotNull(String s) {
		return !isNull(s);
	}
}
