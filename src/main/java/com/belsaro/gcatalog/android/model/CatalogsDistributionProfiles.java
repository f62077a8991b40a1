/*
 * One link row that joins a catalogue id to a distribution profile id. Both ids are copied once
 * from a DAOResultset and read back through the two getters.
 */
package com.belsaro.gcatalog.android.model;

import com.belsaro.android.lib.db.DAOResultset;

import java.io.Serializable;

/**
 * A catalogue of a profile (row of catalogs_distribution_profiles).
 */
public class CatalogsDistributionProfiles implements Serializable
{
	private int catalog_id;
	private int distribution_profile_id;

	public CatalogsDistributionProfiles(DAOResultset rs)
	{
		catalog_id = rs.getInt("catalog_id");
		distribution_profile_id = rs.getInt("distribution_profile_id");
	}

	public int getCatalog_id() { return catalog_id; }
	public int getDistribution_profile_id() { return distribution_profile_id; }
}
