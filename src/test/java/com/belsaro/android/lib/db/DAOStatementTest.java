/*
 * Checks that the query and parameters of a DAOStatement, passed on through getQuery and
 * getParams, work against an in-memory SQLite database for both an insert and a select.
 */
package com.belsaro.android.lib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DAOStatementTest
{
	@Test
	public void parametersReachARealSqliteQuery()
	{
		// A null path gives an in-memory database, so nothing is written to disk.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE t (name TEXT, modified LONG)");
		DAOStatement ins = DAOStatement.prepareStatement("INSERT INTO t (name, modified) VALUES (?, ?)");
		// The apostrophe would break a query that put the text inline, so it checks that the value
		// travels as a bound parameter.
		ins.setString(1, "it's a name");
		// This value is larger than an int can hold, so reading it back checks that the long
		// survives storage untruncated.
		ins.setLong(2, 1234567890123L);
		db.execSQL(ins.getQuery(), ins.getParams());

		DAOStatement sel = DAOStatement.prepareStatement("SELECT name, modified FROM t WHERE name = ?");
		sel.setString(1, "it's a name");
		DAOResultset rs = new DAOResultset(db.rawQuery(sel.getQuery(), sel.getParams()));
		assertTrue(rs.next());
		assertEquals(1234567890123L, rs.getLong("modified"));
		assertFalse(rs.next());
		rs.close();
	}
}
