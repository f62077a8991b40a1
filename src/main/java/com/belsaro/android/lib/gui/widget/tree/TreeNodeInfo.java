/*
 * An immutable value describing one node for display: its id, its depth, whether it has children
 * and whether it shows them. All fields are final, so a snapshot taken before a tree change keeps
 * the old state.
 */
package com.belsaro.android.lib.gui.widget.tree;

/**
 * A snapshot of one tree node as the adapter shows it.
 */
public class TreeNodeInfo<T>
{
	private final T id;
	private final int level;
	private final boolean withChildren;
	private final boolean expanded;

	public TreeNodeInfo(T id, int level, boolean withChildren, boolean expanded)
	{
		this.id = id;
		this.level = level;
		this.withChildren = withChildren;
		this.expanded = expanded;
	}

	public T getId() { return id; }

	/**
	 * 0 for a top node, parent's level + 1 below.
	 */
	public int getLevel() { return level; }

	public boolean isWithChildren() { return withChildren; }

	/**
	 * True when the node's children are shown (false for a node without children).
	 */
	public boolean isExpanded() { return expanded; }
}
