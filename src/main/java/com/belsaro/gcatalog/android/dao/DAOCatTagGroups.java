/*
 * Reads the tag group row of a catalogue.
 */
package com.belsaro.gcatalog.android.dao;

import android.database.sqlite.SQLiteDatabase;

import com.belsaro.gcatalog.android.model.CatTagGroup;

/**
 * Tags of the catalogues (cat_tag_groups).
 */
public class DAOCatTagGroups extends DAOBase<CatTagGroup>
{
	DAOCatTagGroups(SQLiteDatabase db)
	{
		super(db, "cat_tag_groups", CatTagGroup::new);
	}

	/**
	 * The catalogue's tags, null when it has none.
	 */
	public CatTagGroup getTagGroupOfCatalog(int catalogId)
	{
		// Ordering by rowid means the first inserted row wins when a catalogue has several.
		return first(select("catalog_id = ?", "rowid", catalogId));
	}
}
