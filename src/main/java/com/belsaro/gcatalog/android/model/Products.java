/*
 * Copies one products row from a DAOResultset. Every text column passes through Objects.toString,
 * so a null becomes an empty string. The price is read as a double, and no field changes after the
 * constructor.
 */
package com.belsaro.gcatalog.android.model;

import com.belsaro.android.lib.db.DAOResultset;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * A product of a context (row of products).
 */
public class Products implements Serializable
{
	private int id;
	private int context_id;
	private String code;
	private String name;
	private String description;
	private String description_short;
	private double price;
	private Date updated_at;

	public Products(DAOResultset rs)
	{
		id = rs.getInt("id");
		context_id = rs.getInt("context_id");
		code = Objects.toString(rs.getString("code"), "");
		name = Objects.toString(rs.getString("name"), "");
		description = Objects.toString(rs.getString("description"), "");
		description_short = Objects.toString(rs.getString("description_short"), "");
		// The price is read with getDouble, so the amount is held as binary floating point, not as
		// an exact decimal.
		price = rs.getDouble("price");
		updated_at = rs.getDate("updated_at");
	}

	public int getId() { return id; }
	public int getContext_id() { return context_id; }
	public String getCode() { return code; }
	public String getName() { return name; }
	public String getDescription() { return description; }
	public String getDescription_short() { return description_short; }
	public double getPrice() { return price; }
	public Date getUpdated_at() { return updated_at; }
}
