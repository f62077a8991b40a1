/*
 * Reads the current row of one Cursor by column name, each getter looking up the column index
 * before reading the typed value. Callers loop on next() and finish with close(), which closes the
 * cursor. Dates are parsed from text in DAOStatement's DATE_FORMAT, so values written by
 * DAOStatement.setDate can be read back.
 */
package com.belsaro.android.lib.db;

import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads a Cursor by column name, row after row, in the manner of a JDBC ResultSet.
 */
public class DAOResultset
{
	private final Cursor cursor;

	public DAOResultset(Cursor cursor)
	{
		this.cursor = cursor;
	}

	/**
	 * A query cursor starts before the first row, so next() must be called once before the first
	 * getter.
	 */
	public boolean next() { return cursor.moveToNext(); }

	/**
	 * A column name not in the cursor makes getColumnIndexOrThrow throw IllegalArgumentException.
	 */
	public String getString(String column) { return cursor.getString(cursor.getColumnIndexOrThrow(column)); }

	public long getLong(String column) { return cursor.getLong(cursor.getColumnIndexOrThrow(column)); }

	public int getInt(String column) { return cursor.getInt(cursor.getColumnIndexOrThrow(column)); }

	public double getDouble(String column) { return cursor.getDouble(cursor.getColumnIndexOrThrow(column)); }

	/**
	 * Any non-zero integer reads as true, so flags stored as 0 and 1 round-trip.
	 */
	public boolean getBoolean(String column) { return getInt(column) != 0; }

	/**
	 * A null, empty or unreadable text gives null.
	 */
	public Date getDate(String column)
	{
		String value = getString(column);
		if (value == null || value.length() == 0) return null;
		try {
			return new SimpleDateFormat(DAOStatement.DATE_FORMAT, Locale.US).parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	public void close() { cursor.close(); }
}
