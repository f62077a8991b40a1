/*
 * Holds one attachments row read from a DAOResultset. The constructor copies each column once by
 * name and the getters only return those copies, so the object never changes after construction
 * and can be serialized along with the other model objects.
 */
package com.belsaro.gcatalog.android.model;

import com.belsaro.android.lib.db.DAOResultset;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * A file attached to a hotspot or a catalogue (row of attachments).
 */
public class Attachments implements Serializable
{
	private int id;
	private int attachable_id;
	private String typ;
	private String title;
	private String file_file_name;
	private Date updated_at;
	private boolean transiction_base_page;
	private boolean audio_loop;

	public Attachments(DAOResultset rs)
	{
		id = rs.getInt("id");
		attachable_id = rs.getInt("attachable_id");
		// A null text column is stored as an empty string, so the typ, title and file name getters
		// never return null.
		typ = Objects.toString(rs.getString("typ"), "");
		title = Objects.toString(rs.getString("title"), "");
		file_file_name = Objects.toString(rs.getString("file_file_name"), "");
		updated_at = rs.getDate("updated_at");
		transiction_base_page = rs.getBoolean("transiction_base_page");
		audio_loop = rs.getBoolean("audio_loop");
	}

	public int getId() { return id; }
	public int getAttachable_id() { return attachable_id; }
	public String getTyp() { return typ; }
	public String getTitle() { return title; }
	public String getFile_file_name() { return file_file_name; }
	public Date getUpdated_at() { return updated_at; }
	public boolean isTransictionBasePage() { return transiction_base_page; }
	public boolean isAudioLoop() { return audio_loop; }
}
