/*
 * Keeps only the company_id column of one contexts row, which ties the context to its company.
 */
package com.belsaro.gcatalog.android.model;

import com.belsaro.android.lib.db.DAOResultset;

import java.io.Serializable;

/**
 * A product context of a company (row of contexts).
 */
public class Contexts implements Serializable
{
	private int company_id;

	public Contexts(DAOResultset rs)
	{
		company_id = rs.getInt("company_id");
	}

	public int getCompany_id() { return company_id; }
}
