/*
 * Wraps the tags column of one row and turns a null column into an empty string, so callers can
 * split it directly.
 */
package com.belsaro.gcatalog.android.model;

import com.belsaro.android.lib.db.DAOResultset;

import java.io.Serializable;
import java.util.Objects;

/**
 * The tags of a catalogue (row of cat_tag_groups), as |tag1|tag2|.
 */
public class CatTagGroup implements Serializable
{
	private String tags;

	public CatTagGroup(DAOResultset rs)
	{
		tags = Objects.toString(rs.getString("tags"), "");
	}

	public String getTags() { return tags; }
}
