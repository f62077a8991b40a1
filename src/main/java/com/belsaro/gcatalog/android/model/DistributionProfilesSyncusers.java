/*
 * Keeps only the distribution_profile_id of one row, which names the profile that applies to a
 * sync user. The value is copied once from the DAOResultset.
 */
package com.belsaro.gcatalog.android.model;

import com.belsaro.android.lib.db.DAOResultset;

import java.io.Serializable;

/**
 * A profile of a sync user (row of distribution_profiles_syncusers).
 */
public class DistributionProfilesSyncusers implements Serializable
{
	private int distribution_profile_id;

	public DistributionProfilesSyncusers(DAOResultset rs)
	{
		distribution_profile_id = rs.getInt("distribution_profile_id");
	}

	public int getDistribution_profile_id() { return distribution_profile_id; }
}
