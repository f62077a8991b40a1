/*
 * Copies one pages row, read once by column name: the id, the page number, the image file name and
 * updated_at.
 */
package com.belsaro.gcatalog.android.model;

import com.belsaro.android.lib.db.DAOResultset;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * A page of a catalogue (row of pages).
 */
public class Pages implements Serializable
{
	private int id;
	private int number;
	private String image_file_name;
	private Date updated_at;

	public Pages(DAOResultset rs)
	{
		id = rs.getInt("id");
		number = rs.getInt("number");
		// A null image file name is stored as an empty string.
		image_file_name = Objects.toString(rs.getString("image_file_name"), "");
		updated_at = rs.getDate("updated_at");
	}

	public int getId() { return id; }
	public int getNumber() { return number; }
	public String getImage_file_name() { return image_file_name; }
	public Date getUpdated_at() { return updated_at; }
}
