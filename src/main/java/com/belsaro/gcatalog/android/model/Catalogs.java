/*
 * Copy of one catalogs row, built from a DAOResultset by column name and never changed afterwards.
 * context_id ties the catalogue to a contexts row.
 */
package com.belsaro.gcatalog.android.model;

import com.belsaro.android.lib.db.DAOResultset;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * A catalogue (row of catalogs).
 */
public class Catalogs implements Serializable
{
	private int id;
	private int context_id;
	private String name;
	private String description;
	private Date cover_updated_at;

	public Catalogs(DAOResultset rs)
	{
		id = rs.getInt("id");
		context_id = rs.getInt("context_id");
		// A null name or description column is stored as an empty string.
		name = Objects.toString(rs.getString("name"), "");
		description = Objects.toString(rs.getString("description"), "");
		cover_updated_at = rs.getDate("cover_updated_at");
	}

	public int getId() { return id; }
	public int getContext_id() { return context_id; }
	public String getName() { return name; }
	public String getDescription() { return description; }
	public Date getCover_updated_at() { return cover_updated_at; }
}
