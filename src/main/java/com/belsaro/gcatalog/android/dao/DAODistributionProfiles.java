/*
 * Gives the distribution_profiles table the inherited reads by id and deleteAll, turning each row
 * into a DistributionProfiles model.
 */
package com.belsaro.gcatalog.android.dao;

import android.database.sqlite.SQLiteDatabase;

import com.belsaro.gcatalog.android.model.DistributionProfiles;

/**
 * Distribution profiles (distribution_profiles).
 */
public class DAODistributionProfiles extends DAOBase<DistributionProfiles>
{
	DAODistributionProfiles(SQLiteDatabase db)
	{
		super(db, "distribution_profiles", DistributionProfiles::new);
	}
}
