/*
 * Parses a user-typed integer leniently: surrounding spaces are trimmed, and null, empty,
 * non-numeric or out-of-range text all give 0.
 */
package com.belsaro.android.lib.util;

/**
 * Conversions of user-typed numbers.
 */
public class NumberUtil
{
	private NumberUtil() {}

	/**
	 * The integer in the text (spaces ignored); a text that is no integer gives 0.
	 */
	public static int convertStringToInteger(String text)
	{
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
