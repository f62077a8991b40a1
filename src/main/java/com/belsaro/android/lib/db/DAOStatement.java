/*
 * Holds an SQL text and its parameter values as strings, one slot per '?' in the text, filled by
 * 1-based set calls before both go to SQLite. Every value is stored as text, numbers and dates
 * included. Dates use DATE_FORMAT so that DAOResultset.getDate can parse them back.
 */
package com.belsaro.android.lib.db;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An SQL text with ? placeholders and its values, numbered from 1 as in JDBC. The values go to
 * SQLiteDatabase.execSQL(String, Object[]) and rawQuery(String, String[]) as getParams().
 */
public class DAOStatement
{
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private final String query;
	private final String[] params;

	private DAOStatement(String query)
	{
		this.query = query;
		int count = 0;
		for (int i = 0; i < query.length(); i++)
			if (query.charAt(i) == '?') count++;
		// The slot count equals the number of ? characters: for "a=? AND b=?" it is 2, so
		// setInt(2, 5) stores "5" in params[1], and index 0 or 3 throws
		// ArrayIndexOutOfBoundsException. Slots never set stay null.
		this.params = new String[count];
	}

	public static DAOStatement prepareStatement(String query)
	{
		return new DAOStatement(query);
	}

	public void setString(int index, String value) { params[index - 1] = value; }

	public void setLong(int index, long value) { params[index - 1] = String.valueOf(value); }

	public void setInt(int index, int value) { params[index - 1] = String.valueOf(value); }

	public void setDouble(int index, double value) { params[index - 1] = String.valueOf(value); }

	public void setDate(int index, Date value)
	{
		params[index - 1] = value == null ? null : new SimpleDateFormat(DATE_FORMAT, Locale.US).format(value);
	}

	public String getQuery() { return query; }

	/**
	 * Returns the array itself, so later set calls change what a holder of it sees.
	 */
	public String[] getParams() { return params; }
}
