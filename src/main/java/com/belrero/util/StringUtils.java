/*
 * Shortens server time strings for display.
 */
package com.belrero.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class StringUtils {

	/**
	 * A server time "yyyy-MM-dd HH:mm:ss" shown to the minute, "yyyy-MM-dd HH:mm"; other text is
	 * returned as it is, and null as "".
	 */
	public static String toShortfenDate(String sdate) {
		if (sdate == null) {
			return "";
		}
		try {
			// New formatters are made on each call, so no SimpleDateFormat is shared between
			// threads. Text that lacks the seconds fails the full pattern and is returned
			// unchanged.
			SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(full.parse(sdate));
		} catch (ParseException e) {
			return sdate;
		}
	}
}
