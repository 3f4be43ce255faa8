/*
 * Parses text into a double without ever throwing.
 */
package com.belrero.util;

public class ObjectHelper {

	/** The number in this text, or 0 when there is none. */
	public static double Convert2Double(String value) {
		// Null and unparsable text both give 0: trim on null throws NullPointerException, which is
		// caught as a RuntimeException.
		try {
			return Double.parseDouble(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
