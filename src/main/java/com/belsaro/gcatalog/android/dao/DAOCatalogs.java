/*
 * Reads catalogues, narrowing a given id list to the active ones.
 */
package com.belsaro.gcatalog.android.dao;

import android.database.sqlite.SQLiteDatabase;

import com.belsaro.gcatalog.android.model.Catalogs;

import java.util.Vector;

/**
 * Catalogues (catalogs).
 */
public class DAOCatalogs extends DAOBase<Catalogs>
{
	DAOCatalogs(SQLiteDatabase db)
	{
		super(db, "catalogs", Catalogs::new);
	}

	/**
	 * The active catalogues among those ids.
	 */
	public Vector<Catalogs> getActiveCatalogs(Vector<Integer> catalogIds)
	{
		// One mark per id keeps the ids as bound values. For example, ids [4, 9] give "active = 1
		// AND id IN (?,?)".
		return select("active = 1 AND " + in("id", catalogIds.size()), "id", catalogIds.toArray());
	}
}
