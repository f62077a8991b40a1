/*
 * Copies the id and description of one tag_groups row, storing a null description as an empty
 * string.
 */
package com.belsaro.gcatalog.android.model;

import com.belsaro.android.lib.db.DAOResultset;

import java.io.Serializable;
import java.util.Objects;

/**
 * A group of tags (row of tag_groups).
 */
public class TagGroup implements Serializable
{
	private int id;
	private String description;

	public TagGroup(DAOResultset rs)
	{
		id = rs.getInt("id");
		description = Objects.toString(rs.getString("description"), "");
	}

	public int getId() { return id; }
	public String getDescription() { return description; }
}
