/*
 * Copies one categories row from a DAOResultset. The id together with parent_id lets callers
 * rebuild the category tree, and a null name is stored as an empty string.
 */
package com.belsaro.gcatalog.android.model;

import com.belsaro.android.lib.db.DAOResultset;

import java.io.Serializable;
import java.util.Objects;

/**
 * A product category of a context (row of categories); parent_id is 0 for a root.
 */
public class Categories implements Serializable
{
	private int id;
	private int parent_id;
	private String name;

	public Categories(DAOResultset rs)
	{
		id = rs.getInt("id");
		parent_id = rs.getInt("parent_id");
		name = Objects.toString(rs.getString("name"), "");
	}

	public int getId() { return id; }
	public int getParent_id() { return parent_id; }
	public String getName() { return name; }
}
