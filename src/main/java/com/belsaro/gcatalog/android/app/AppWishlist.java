/*
 * Stores a wishlist quantity per product id and reads the rows back joined to products, so each
 * result carries the full product with its quantity. Writes go through addProduct and
 * removeProduct, and every read goes through queryProducts.
 */
package com.belsaro.gcatalog.android.app;

import android.database.sqlite.SQLiteDatabase;

import com.belsaro.gcatalog.android.dao.DAOBase;
import com.belsaro.gcatalog.android.model.ProductQta;
import com.belsaro.gcatalog.android.model.Products;

import java.util.Vector;

/**
 * The wishlist: product quantities kept in AppDb's wishlist table, so it outlives a restart.
 */
public class AppWishlist extends DAOBase<ProductQta>
{
	AppWishlist(SQLiteDatabase db)
	{
		// Each row from queryProducts holds products.* plus wishlist.qta, so the reader builds
		// both the product and its quantity from one row.
		super(db, "wishlist", rs -> new ProductQta(new Products(rs), rs.getInt("qta")));
	}

	public static AppWishlist getInstance()
	{
		return AppDb.getInstance().wishlist;
	}

	/**
	 * Sets the product's quantity; a quantity of 0 or less takes the product out.
	 */
	public void addProduct(Products prod, int qta)
	{
		// Example: qta 3 inserts or replaces the row with 3, while 0 or -1 deletes it, so this
		// method never stores a quantity below 1.
		if (qta <= 0)
			removeProduct(prod);
		else
			execute("INSERT OR REPLACE INTO wishlist (product_id, qta) VALUES (?, ?)", prod.getId(), qta);
	}

	public void removeProduct(Products prod)
	{
		execute("DELETE FROM wishlist WHERE product_id = ?", prod.getId());
	}

	/**
	 * The product's quantity, 0 when it is not in the wishlist.
	 */
	public int getQtaOfProduct(Products prod)
	{
		ProductQta pq = first(queryProducts("products.id = ?", prod.getId()));
		// A wishlist row whose product is missing from products is dropped by the JOIN, so it also
		// reads as 0 here.
		return pq == null ? 0 : pq.getQta();
	}

	/**
	 * The products of the context in the wishlist, by name.
	 */
	public Vector<ProductQta> getProducts(int contextId)
	{
		return queryProducts("products.context_id = ?", contextId);
	}

	public int getCount(int contextId)
	{
		// Counts by loading every joined row of the context.
		return getProducts(contextId).size();
	}

	private Vector<ProductQta> queryProducts(String where, int value)
	{
		return query("SELECT products.*, wishlist.qta FROM wishlist JOIN products ON products.id = wishlist.product_id WHERE " + where + " ORDER BY products.name", value);
	}
}
