/*
 * Reads the link rows between catalogues and distribution profiles in both directions: from a set
 * of profiles to their catalogues, and from one catalogue to its profiles.
 */
package com.belsaro.gcatalog.android.dao;

import android.database.sqlite.SQLiteDatabase;

import com.belsaro.gcatalog.android.model.CatalogsDistributionProfiles;

import java.util.Vector;

/**
 * Catalogues of the distribution profiles (catalogs_distribution_profiles).
 */
public class DAOCatalogsDistributionProfiles extends DAOBase<CatalogsDistributionProfiles>
{
	DAOCatalogsDistributionProfiles(SQLiteDatabase db)
	{
		super(db, "catalogs_distribution_profiles", CatalogsDistributionProfiles::new);
	}

	/**
	 * The rows of those profiles.
	 */
	public Vector<CatalogsDistributionProfiles> getCatalogsOfDistributionProfiles(Vector<Integer> profileIds)
	{
		// A catalogue linked to several of the given profiles appears once per link, with rows
		// ordered by catalog_id.
		return select(in("distribution_profile_id", profileIds.size()), "catalog_id", profileIds.toArray());
	}

	/**
	 * The rows of that catalogue.
	 */
	public Vector<CatalogsDistributionProfiles> getDistributionProfilesOfCatalog(int catalogId)
	{
		return select("catalog_id = ?", "distribution_profile_id", catalogId);
	}
}
