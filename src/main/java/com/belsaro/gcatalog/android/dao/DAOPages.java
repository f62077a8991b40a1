/*
 * Reads the pages of a catalogue, sorted by their number column rather than by id.
 */
package com.belsaro.gcatalog.android.dao;

import android.database.sqlite.SQLiteDatabase;

import com.belsaro.gcatalog.android.model.Pages;

import java.util.Vector;

/**
 * Pages of the catalogues (pages).
 */
public class DAOPages extends DAOBase<Pages>
{
	DAOPages(SQLiteDatabase db)
	{
		super(db, "pages", Pages::new);
	}

	public Vector<Pages> getPagesOfCatalog(int catalogId)
	{
		return select("catalog_id = ?", "number", catalogId);
	}
}
