/*
 * Reads which distribution profiles a sync user holds: either all of them, or the single row for
 * one profile, which tells whether the user has it.
 */
package com.belsaro.gcatalog.android.dao;

import android.database.sqlite.SQLiteDatabase;

import com.belsaro.gcatalog.android.model.DistributionProfilesSyncusers;

import java.util.Vector;

/**
 * Distribution profiles of the sync users (distribution_profiles_syncusers).
 */
public class DAODistributionProfilesSyncusers extends DAOBase<DistributionProfilesSyncusers>
{
	DAODistributionProfilesSyncusers(SQLiteDatabase db)
	{
		super(db, "distribution_profiles_syncusers", DistributionProfilesSyncusers::new);
	}

	public Vector<DistributionProfilesSyncusers> getfDistributionProfilesOfUser(String username)
	{
		// Returns all of the user's rows ordered by profile id; an unknown user gives an empty
		// vector.
		return select("username = ?", "distribution_profile_id", username);
	}

	/**
	 * The user's row for that profile, null when the user lacks it.
	 */
	public DistributionProfilesSyncusers getRecord(String username, int profileId)
	{
		return first(select("username = ? AND distribution_profile_id = ?", "rowid", username, profileId));
	}
}
