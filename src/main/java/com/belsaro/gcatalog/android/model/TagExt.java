/*
 * Wraps a Tag and forwards the name and description to it. It adds a mutable selected flag that
 * starts false, the only state that changes after construction.
 */
package com.belsaro.gcatalog.android.model;

import java.io.Serializable;

/**
 * A tag with the selection flag of the tag filter.
 */
public class TagExt implements Serializable
{
	private final Tag tag;
	private boolean selected = false;

	public TagExt(Tag tag)
	{
		this.tag = tag;
	}

	public String getName() { return tag.getName(); }
	public String getDescription() { return tag.getDescription(); }
	public boolean isSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }
}
