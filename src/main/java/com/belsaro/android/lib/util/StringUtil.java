package com.belsaro.android.lib.util;

/**
 * String helpers that accept null.
 */
public class StringUtil
{
	private StringUtil() {}

	/**
	 * Replaces every occurrence of from with to; a null text gives null.
	 */
	public static String replace(String text, String from, String to)
	{
		// An empty from would match between every pair of characters, so it leaves the text as it
		// is; a null to deletes the matches.
		if (text == null || from == null || from.length() == 0) return text;
		return text.replace(from, to == null ? "" : to);
	}

	/**
	 * Trims white space; a null text gives "".
	 */
	public static String trim(String text)
	{
		return text == null ? "" : text.trim();
	}
}
