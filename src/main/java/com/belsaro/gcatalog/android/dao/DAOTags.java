/*
 * Reads tags, listing those of one tag group in id order.
 */
package com.belsaro.gcatalog.android.dao;

import android.database.sqlite.SQLiteDatabase;

import com.belsaro.gcatalog.android.model.Tag;

import java.util.Vector;

/**
 * Tags (tags).
 */
public class DAOTags extends DAOBase<Tag>
{
	DAOTags(SQLiteDatabase db)
	{
		super(db, "tags", Tag::new);
	}

	public Vector<Tag> getTagOfTagGroup(int tagGroupId)
	{
		return select("tag_group_id = ?", "id", tagGroupId);
	}
}
