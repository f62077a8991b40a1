/*
 * Creates the DAOs over one AppDb database handle. Every getter builds a new DAO around the same
 * handle, holding only final fields, so callers can request one where they need it instead of
 * keeping it. The DAOs share nothing but the database itself.
 */
package com.belsaro.gcatalog.android.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * Gives the DAOs over the AppDb database. The translation, image and resource tables are only
 * ever emptied, so their DAOs are plain DAOBase.
 */
public class DAOFactory
{
	private final SQLiteDatabase db;

	/**
	 * The handle is kept exactly as given; this class never opens or closes it.
	 */
	public DAOFactory(SQLiteDatabase db)
	{
		this.db = db;
	}

	public DAOCatalogs getDAOCatalogs() { return new DAOCatalogs(db); }
	public DAOPages getDAOPages() { return new DAOPages(db); }
	public DAOHotspots getDAOHotspots() { return new DAOHotspots(db); }
	public DAOHotspotsProducts getDAOHotspotsProducts() { return new DAOHotspotsProducts(db); }
	public DAOAttachments getDAOAttachments() { return new DAOAttachments(db); }
	public DAOProducts getDAOProducts() { return new DAOProducts(db); }
	public DAOCategories getDAOCategories() { return new DAOCategories(db); }
	public DAOCategoriesProducts getDAOCategoriesProducts() { return new DAOCategoriesProducts(db); }
	public DAOContexts getDAOContexts() { return new DAOContexts(db); }
	public DAOCompanies getDAOCompanies() { return new DAOCompanies(db); }
	public DAODistributionProfiles getDAODistributionProfiles() { return new DAODistributionProfiles(db); }
	public DAOCatalogsDistributionProfiles getDAOCatalogsDistributionProfiles() { return new DAOCatalogsDistributionProfiles(db); }
	public DAODistributionProfilesSyncusers getDAODistributionProfilesSyncusers() { return new DAODistributionProfilesSyncusers(db); }
	public DAOCatTagGroups getDAOCatTagGroup() { return new DAOCatTagGroups(db); }
	public DAOTagGroups getDAOTagGroup() { return new DAOTagGroups(db); }
	public DAOTags getDAOTag() { return new DAOTags(db); }
	/**
	 * These DAOs have a null Reader, so they fit deleteAll only. Any method that reads rows calls
	 * the Reader and needs one.
	 */
	public DAOBase<Object> getDAOCatalogTranslations() { return new DAOBase<Object>(db, "catalog_translations", null); }
	public DAOBase<Object> getDAOCategoryTranslations() { return new DAOBase<Object>(db, "category_translations", null); }
	public DAOBase<Object> getDAOHotspotTranslations() { return new DAOBase<Object>(db, "hotspot_translations", null); }
	public DAOBase<Object> getDAOProductTranslations() { return new DAOBase<Object>(db, "product_translations", null); }
	public DAOBase<Object> getDAOImages() { return new DAOBase<Object>(db, "images", null); }
	public DAOBase<Object> getDAOResources() { return new DAOBase<Object>(db, "resources", null); }
}
