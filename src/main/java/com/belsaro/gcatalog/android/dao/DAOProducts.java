/*
 * Reads products by context, by id list, by code or by text search. Every list is sorted by the
 * caller's column once it has passed through orderBy.
 */
package com.belsaro.gcatalog.android.dao;

import android.database.sqlite.SQLiteDatabase;

import com.belsaro.gcatalog.android.model.Products;

import java.util.Vector;

/**
 * Products of the contexts (products). The sort field comes from the profile and names a column.
 */
public class DAOProducts extends DAOBase<Products>
{
	DAOProducts(SQLiteDatabase db)
	{
		super(db, "products", Products::new);
	}

	public Vector<Products> getProductsOfContext(int contextId, String sortField)
	{
		return select("context_id = ?", orderBy(sortField), contextId);
	}

	public Vector<Products> getProducts(Vector<Integer> ids, String sortField)
	{
		return select(in("id", ids.size()), orderBy(sortField), ids.toArray());
	}

	/**
	 * Products of the context whose code, name or descriptions contain the text.
	 */
	public Vector<Products> searchProducts(int contextId, String text, String sortField)
	{
		// Example: text "lamp" becomes "%lamp%", which matches any value containing it. By default
		// SQLite's LIKE ignores case for ASCII letters.
		String like = "%" + text + "%";
		return select("context_id = ? AND (code LIKE ? OR name LIKE ? OR description_short LIKE ? OR description LIKE ?)", orderBy(sortField), contextId, like, like, like, like);
	}

	/**
	 * The product with that code, null when there is none.
	 */
	public Products getRecord(String code)
	{
		return first(select("code = ?", "id", code));
	}

	// A column name goes into the SQL text: anything but a plain name sorts by id
	private static String orderBy(String sortField)
	{
		// Example: "name" or "price_1" is used as given, while "name DESC", null or an empty
		// string all give id.
		return sortField != null && sortField.matches("\\w+") ? sortField : "id";
	}
}
