/*
 * Keeps only the product_id of one hotspots_products row, which ties a product hotspot to a
 * product it shows.
 */
package com.belsaro.gcatalog.android.model;

import com.belsaro.android.lib.db.DAOResultset;

import java.io.Serializable;

/**
 * A product shown by a hotspot (row of hotspots_products).
 */
public class HotspotsProducts implements Serializable
{
	private int product_id;

	public HotspotsProducts(DAOResultset rs)
	{
		product_id = rs.getInt("product_id");
	}

	public int getProduct_id() { return product_id; }
}
