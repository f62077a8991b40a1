/*
 * Builds a tree in a TreeStateManager one node at a time and remembers the last node added.
 * sequentiallyAddNextNode finds a parent by walking up from that node. Both entry points go
 * through add, which updates that memory, so the two styles can be mixed in one build.
 */
package com.belsaro.android.lib.gui.widget.tree;

/**
 * Fills a TreeStateManager either in display order with levels or by parent/child relations.
 */
public class TreeBuilder<T>
{
	private final TreeStateManager<T> manager;
	private T lastAdded = null;

	public TreeBuilder(TreeStateManager<T> manager)
	{
		this.manager = manager;
	}

	/**
	 * Adds id after the last added node, at level: under the last node of level - 1 on the path
	 * to the last added node (a top node for level 0).
	 */
	public void sequentiallyAddNextNode(T id, int level)
	{
		// Walks up from the last added node until it reaches a node of a lower level. Example: if
		// the last node added is at level 2 and level 1 is requested, its level-1 ancestor is
		// skipped too, and the level-0 ancestor becomes the parent.
		T parent = lastAdded;
		while (parent != null && manager.getNodeInfo(parent).getLevel() >= level) parent = manager.getParent(parent);
		if (parent == null && level > 0) throw new IllegalArgumentException("No parent at level " + (level - 1) + " for " + id);
		add(parent, id);
	}

	/**
	 * Adds child as the last child of parent, which must already be in the tree.
	 */
	public void addRelation(T parent, T child)
	{
		add(parent, child);
	}

	private void add(T parent, T child)
	{
		manager.addChild(parent, child);
		lastAdded = child;
	}
}
