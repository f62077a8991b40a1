/*
 * Copies the id and name of one companies row. FrmUtil reads the name for the action bar title,
 * and a null name becomes an empty string.
 */
package com.belsaro.gcatalog.android.model;

import com.belsaro.android.lib.db.DAOResultset;

import java.io.Serializable;
import java.util.Objects;

/**
 * A company (row of companies).
 */
public class Companies implements Serializable
{
	private int id;
	private String name;

	public Companies(DAOResultset rs)
	{
		id = rs.getInt("id");
		name = Objects.toString(rs.getString("name"), "");
	}

	public int getId() { return id; }
	public String getName() { return name; }
}
