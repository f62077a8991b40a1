/*
 * Copy of one hotspots row: the geometry fields place the area on its page image, and the jump
 * fields say where a jump hotspot leads. Every value is read by column name in the constructor and
 * exposed unchanged.
 */
package com.belsaro.gcatalog.android.model;

import com.belsaro.android.lib.db.DAOResultset;

import java.io.Serializable;

/**
 * An active area of a page (row of hotspots): type 1 product, 2 audio, 3 video, 4 image
 * transition, 5 jump; shape 1 circle, 2 rectangle; position and size in pixels of the page image.
 */
public class Hotspots implements Serializable
{
	private int id;
	private int page_id;
	private int type;
	private int shape_type;
	private int x;
	private int y;
	private int width;
	private int height;
	/**
	 * The three jump flags come from separate columns and are stored independently, and jump_to_id
	 * is stored whichever flag is set, so callers decide how to combine them.
	 */
	private boolean jump_to_home;
	private boolean jump_to_page;
	private boolean jump_to_chapter;
	private int jump_to_id;

	public Hotspots(DAOResultset rs)
	{
		id = rs.getInt("id");
		page_id = rs.getInt("page_id");
		type = rs.getInt("type");
		shape_type = rs.getInt("shape_type");
		// x, y, width and height are copied as stored, with no scaling to the screen.
		x = rs.getInt("x");
		y = rs.getInt("y");
		width = rs.getInt("width");
		height = rs.getInt("height");
		jump_to_home = rs.getBoolean("jump_to_home");
		jump_to_page = rs.getBoolean("jump_to_page");
		jump_to_chapter = rs.getBoolean("jump_to_chapter");
		jump_to_id = rs.getInt("jump_to_id");
	}

	public int getId() { return id; }
	public int getPage_id() { return page_id; }
	public int getType() { return type; }
	public int getShapeType() { return shape_type; }
	public int getX() { return x; }
	public int getY() { return y; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public boolean isJumpToHome() { return jump_to_home; }
	public boolean isJumpToPage() { return jump_to_page; }
	public boolean isJumpToChapter() { return jump_to_chapter; }
	public int getJumpToId() { return jump_to_id; }
}
