/*
 * Holds a profile's id and params text. The no-argument constructor leaves id at 0 and params
 * empty. The row constructor stores a null params column as an empty string.
 */
package com.belsaro.gcatalog.android.model;

import com.belsaro.android.lib.db.DAOResultset;

import java.io.Serializable;
import java.util.Objects;

/**
 * A distribution profile (row of distribution_profiles); params are lines key|value.
 */
public class DistributionProfiles implements Serializable
{
	private int id;
	private String params;

	/**
	 * A profile that sets nothing: every profile value takes its default.
	 */
	public DistributionProfiles()
	{
		params = "";
	}

	public DistributionProfiles(DAOResultset rs)
	{
		id = rs.getInt("id");
		params = Objects.toString(rs.getString("params"), "");
	}

	public int getId() { return id; }
	public String getParams() { return params; }
}
