/*
 * Reads the category tree of a context in a single recursive query.
 */
package com.belsaro.gcatalog.android.dao;

import android.database.sqlite.SQLiteDatabase;

import com.belsaro.gcatalog.android.model.Categories;

import java.util.Vector;

/**
 * Product categories (categories).
 */
public class DAOCategories extends DAOBase<Categories>
{
	DAOCategories(SQLiteDatabase db)
	{
		super(db, "categories", Categories::new);
	}

	/**
	 * The categories of the context, level by level from the roots, so that a parent always
	 * comes before its children; by name within a level.
	 */
	public Vector<Categories> getContextCategories(int contextId)
	{
		// Roots are the context's categories whose parent_id is null or 0. Each step adds the
		// children of the previous level one level deeper, so root A is at 0, its child B at 1,
		// and B's child at 2.
		return query("WITH RECURSIVE tree(id, level) AS (SELECT id, 0 FROM categories WHERE context_id = ? AND IFNULL(parent_id, 0) = 0"
				+ " UNION ALL SELECT categories.id, tree.level + 1 FROM categories JOIN tree ON categories.parent_id = tree.id)"
				+ " SELECT categories.* FROM categories JOIN tree ON tree.id = categories.id ORDER BY tree.level, categories.name", contextId);
	}
}
