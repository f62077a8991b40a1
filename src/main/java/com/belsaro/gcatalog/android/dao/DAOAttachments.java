/*
 * Finds attachments by what they hang on. The hotspot queries walk from hotspots to pages to reach
 * the catalogue, while the file query matches the catalogue row directly. Results are ordered by
 * attachment id.
 */
package com.belsaro.gcatalog.android.dao;

import android.database.sqlite.SQLiteDatabase;

import com.belsaro.gcatalog.android.model.Attachments;

import java.util.Vector;

/**
 * Attachments of hotspots and catalogues (attachments, attachable_type 'Hotspot' or 'Catalog').
 */
public class DAOAttachments extends DAOBase<Attachments>
{
	DAOAttachments(SQLiteDatabase db)
	{
		super(db, "attachments", Attachments::new);
	}

	/**
	 * The attachments of the hotspots on the catalogue's pages.
	 */
	public Vector<Attachments> getHotspotAttachmentsOfCatalog(int catalogId)
	{
		return getHotspotAttachmentsOfCatalog(catalogId, "Hotspot");
	}

	/**
	 * The attachments of that attachable type whose attachable is a hotspot on the catalogue's pages.
	 */
	public Vector<Attachments> getHotspotAttachmentsOfCatalog(int catalogId, String attachableType)
	{
		// The subquery collects the ids of every hotspot on any page of the catalogue, and
		// attachable_id is matched against that set.
		return select("attachable_type = ? AND attachable_id IN (SELECT hotspots.id FROM hotspots JOIN pages ON pages.id = hotspots.page_id WHERE pages.catalog_id = ?)", "id", attachableType, catalogId);
	}

	/**
	 * The files attached to the catalogue itself.
	 */
	public Vector<Attachments> getFileAttachmentsOfCatalog(int catalogId)
	{
		// Only rows of type Catalog with typ 'file' qualify, so other attachments of the same
		// catalogue are left out.
		return select("attachable_type = ? AND attachable_id = ? AND typ = ?", "id", "Catalog", catalogId, "file");
	}
}
