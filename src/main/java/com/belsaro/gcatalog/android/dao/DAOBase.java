/*
 * Wraps one table for the DAOs. A subclass passes a table name and a Reader, then builds its
 * lookups on select or query, which run the SQL and turn each row into a model through the Reader.
 * execute serves statements that return no rows.
 */
package com.belsaro.gcatalog.android.dao;

import android.database.sqlite.SQLiteDatabase;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;

import java.util.Vector;

/**
 * Base of the DAOs: one table of AppDb, whose rows a Reader turns into models. Values always go
 * to SQLite as parameters.
 */
public class DAOBase<T>
{
	protected interface Reader<T> { T read(DAOResultset rs); }

	private final SQLiteDatabase db;
	private final String table;
	private final Reader<T> reader;

	protected DAOBase(SQLiteDatabase db, String table, Reader<T> reader)
	{
		this.db = db;
		this.table = table;
		this.reader = reader;
	}

	public void deleteAll()
	{
		execute("DELETE FROM " + table);
	}

	/**
	 * The row with that id, null when there is none.
	 */
	public T getRecord(int id)
	{
		return first(select("id = ?", "id", id));
	}

	/**
	 * All the rows.
	 */
	public Vector<T> getRecord()
	{
		// select always appends WHERE, so 1 = 1 stands in for no condition.
		return select("1 = 1", "id");
	}

	/**
	 * The rows matching where, in the given order.
	 */
	protected Vector<T> select(String where, String orderBy, Object... values)
	{
		return query("SELECT * FROM " + table + " WHERE " + where + " ORDER BY " + orderBy, values);
	}

	protected Vector<T> query(String sql, Object... values)
	{
		DAOStatement stmt = prepare(sql, values);
		DAOResultset rs = new DAOResultset(db.rawQuery(stmt.getQuery(), stmt.getParams()));
		Vector<T> v = new Vector<T>();
		try {
			while (rs.next()) v.add(reader.read(rs));
		} finally {
			// Closing in finally frees the cursor even when the Reader throws partway through.
			rs.close();
		}
		return v;
	}

	protected T first(Vector<T> v)
	{
		return v.isEmpty() ? null : v.get(0);
	}

	protected void execute(String sql, Object... values)
	{
		DAOStatement stmt = prepare(sql, values);
		db.execSQL(stmt.getQuery(), stmt.getParams());
	}

	private static DAOStatement prepare(String sql, Object... values)
	{
		DAOStatement stmt = DAOStatement.prepareStatement(sql);
		// Marks are numbered from 1, and every value is bound as its String.valueOf text. For
		// example, values (7, "x") bind "7" to the first mark and "x" to the second.
		for (int i = 0; i < values.length; i++) stmt.setString(i + 1, String.valueOf(values[i]));
		return stmt;
	}

	/**
	 * "column IN (?,?,..)" with one mark for each value.
	 */
	protected static String in(String column, int count)
	{
		StringBuilder sb = new StringBuilder(column).append(" IN (");
		// Example: count 3 gives "id IN (?,?,?)". Count 0 gives "id IN ()", which SQLite accepts
		// and which matches no row.
		for (int i = 0; i < count; i++) sb.append(i == 0 ? "?" : ",?");
		return sb.append(")").toString();
	}
}
