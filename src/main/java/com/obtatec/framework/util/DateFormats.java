package com.obtatec.framework.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formatters for callers that set their own pattern with applyPattern. Each call returns a
 * fresh instance, so one caller's pattern never leaks into another and no thread shares one.
 */
public final class DateFormats {

	private DateFormats() {
	}

	public static SimpleDateFormat getSimpleDateFormat() {
		// The default pattern holds until the caller applies its own; the locale is read at each
		// call.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	}
}
