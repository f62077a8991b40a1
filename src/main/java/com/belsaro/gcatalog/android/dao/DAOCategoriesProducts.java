/*
 * Reads the product ids linked to a category, as plain integers.
 */
package com.belsaro.gcatalog.android.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Vector;

/**
 * Products of the categories (categories_products), read as product ids.
 */
public class DAOCategoriesProducts extends DAOBase<Integer>
{
	DAOCategoriesProducts(SQLiteDatabase db)
	{
		super(db, "categories_products", rs -> rs.getInt("product_id"));
	}

	public Vector<Integer> getProductsIdsOfCategory(int categoryId)
	{
		// Ids come back in the table's rowid order.
		return select("category_id = ?", "rowid", categoryId);
	}
}
