/*
 * Reads the product links of one hotspot.
 */
package com.belsaro.gcatalog.android.dao;

import android.database.sqlite.SQLiteDatabase;

import com.belsaro.gcatalog.android.model.HotspotsProducts;

import java.util.Vector;

/**
 * Products of the hotspots (hotspots_products).
 */
public class DAOHotspotsProducts extends DAOBase<HotspotsProducts>
{
	DAOHotspotsProducts(SQLiteDatabase db)
	{
		super(db, "hotspots_products", HotspotsProducts::new);
	}

	public Vector<HotspotsProducts> getHotspotProducts(int hotspotId)
	{
		// Rows come back in rowid order, the order they sit in the table.
		return select("hotspot_id = ?", "rowid", hotspotId);
	}
}
