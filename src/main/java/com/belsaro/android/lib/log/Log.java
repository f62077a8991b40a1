/*
 * Static logging to android.util.Log under one shared tag: println at info level, printException
 * at error level with the stack trace. setLogTag changes the tag for every later line.
 */
package com.belsaro.android.lib.log;

/**
 * Application log: every line goes to android.util.Log under one tag, set once by the App.
 */
public class Log
{
	private static String logTag = "BELSARO";

	private Log() {}

	public static void setLogTag(String tag)
	{
		logTag = tag;
	}

	public static void println(String message)
	{
		// String.valueOf turns a null message into the text "null".
		android.util.Log.i(logTag, String.valueOf(message));
	}

	/**
	 * source is the object that caught the exception, or a String naming the place.
	 */
	public static void printException(Object source, Exception e)
	{
		// A String source is used as it is, any other object gives its class name, and null gives
		// an empty prefix.
		String where = (source instanceof String) ? (String) source : (source == null ? "" : source.getClass().getName());
		android.util.Log.e(logTag, where + ": " + e, e);
	}
}
