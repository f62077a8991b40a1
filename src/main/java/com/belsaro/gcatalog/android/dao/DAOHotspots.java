/*
 * Reads hotspots, reaching a catalogue's hotspots through the pages that belong to it.
 */
package com.belsaro.gcatalog.android.dao;

import android.database.sqlite.SQLiteDatabase;

import com.belsaro.gcatalog.android.model.Hotspots;

import java.util.Vector;

/**
 * Hotspots of the pages (hotspots).
 */
public class DAOHotspots extends DAOBase<Hotspots>
{
	DAOHotspots(SQLiteDatabase db)
	{
		super(db, "hotspots", Hotspots::new);
	}

	public Vector<Hotspots> getCatalogHotspots(int catalogId)
	{
		// The subquery turns the catalogue into its page ids, and results are ordered by hotspot
		// id.
		return select("page_id IN (SELECT id FROM pages WHERE catalog_id = ?)", "id", catalogId);
	}
}
