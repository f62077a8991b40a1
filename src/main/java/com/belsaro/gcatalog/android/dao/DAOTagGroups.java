/*
 * Gives the tag_groups table the inherited reads by id and deleteAll, as TagGroup models.
 */
package com.belsaro.gcatalog.android.dao;

import android.database.sqlite.SQLiteDatabase;

import com.belsaro.gcatalog.android.model.TagGroup;

/**
 * Tag groups (tag_groups).
 */
public class DAOTagGroups extends DAOBase<TagGroup>
{
	DAOTagGroups(SQLiteDatabase db)
	{
		super(db, "tag_groups", TagGroup::new);
	}
}
