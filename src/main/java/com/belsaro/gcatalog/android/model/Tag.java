/*
 * Holds the name and description of one tags row, with null turned into an empty string. TagExt
 * wraps this class to add a selection flag.
 */
package com.belsaro.gcatalog.android.model;

import com.belsaro.android.lib.db.DAOResultset;

import java.io.Serializable;
import java.util.Objects;

/**
 * A tag of a group (row of tags).
 */
public class Tag implements Serializable
{
	private String name;
	private String description;

	public Tag(DAOResultset rs)
	{
		name = Objects.toString(rs.getString("name"), "");
		description = Objects.toString(rs.getString("description"), "");
	}

	public String getName() { return name; }
	public String getDescription() { return description; }
}
