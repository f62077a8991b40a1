/*
 * Gives the companies table the inherited reads by id and deleteAll, with rows read as Companies.
 */
package com.belsaro.gcatalog.android.dao;

import android.database.sqlite.SQLiteDatabase;

import com.belsaro.gcatalog.android.model.Companies;

/**
 * Companies (companies).
 */
public class DAOCompanies extends DAOBase<Companies>
{
	DAOCompanies(SQLiteDatabase db)
	{
		super(db, "companies", Companies::new);
	}
}
