/*
 * Gives the contexts table the inherited reads by id and deleteAll, with rows read as Contexts.
 */
package com.belsaro.gcatalog.android.dao;

import android.database.sqlite.SQLiteDatabase;

import com.belsaro.gcatalog.android.model.Contexts;

/**
 * Product contexts (contexts).
 */
public class DAOContexts extends DAOBase<Contexts>
{
	DAOContexts(SQLiteDatabase db)
	{
		super(db, "contexts", Contexts::new);
	}
}
