package com.fentenix.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

	/**
	 * A new format each call, since SimpleDateFormat is not thread safe. Locale.US keeps the
	 * digits ASCII, so directory names stay the same whatever the device language.
	 */
	public static DateFormat getDateFormat(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US);
	}
}
