/*
 * Reads all tokens at construction through java.util.StringTokenizer into a list. They can be
 * walked in order with a cursor or fetched by a 1-based index, and a null text gives no tokens.
 */
package com.belsaro.android.lib.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a text on any of the delimiter characters (empty tokens are skipped); tokens are read in
 * order with nextString() or by number with getString(n), counting from 1.
 */
public class StringTokenizer
{
	private final List<String> tokens = new ArrayList<String>();
	private int next = 0;

	public StringTokenizer(String text, String delimiters)
	{
		java.util.StringTokenizer stk = new java.util.StringTokenizer(text == null ? "" : text, delimiters);
		while (stk.hasMoreTokens()) tokens.add(stk.nextToken());
	}

	public boolean hasMoreElements() { return next < tokens.size(); }

	/**
	 * Past the last token this throws IndexOutOfBoundsException, so check hasMoreElements first.
	 */
	public String nextString() { return tokens.get(next++); }

	public int size() { return tokens.size(); }

	/**
	 * The n-th token, counting from 1.
	 */
	public String getString(int n) { return tokens.get(n - 1); }
}
