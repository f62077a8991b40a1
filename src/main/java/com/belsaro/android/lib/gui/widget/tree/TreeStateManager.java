/*
 * The model behind the tree list. It stores parent/child links and the expansion of each node, and
 * from them derives the flat list of visible ids that the rows follow. TreeBuilder fills it
 * through addChild and getParent.
 */
package com.belsaro.android.lib.gui.widget.tree;

import java.util.List;

/**
 * Holds a tree of ids and which nodes are expanded; the visible nodes are the rows of the list.
 */
public interface TreeStateManager<T>
{
	/**
	 * Appends child as the last child of parent (null: as the last top node).
	 */
	void addChild(T parent, T child);

	/**
	 * TreeBuilder compares the level in this snapshot to find where a new node belongs.
	 */
	TreeNodeInfo<T> getNodeInfo(T id);

	/**
	 * The parent of id, null for a top node.
	 */
	T getParent(T id);

	/**
	 * Hides the children of id and collapses its whole subtree; null collapses every node.
	 */
	void collapseChildren(T id);

	/**
	 * Shows the direct children of id (their own subtrees keep their state).
	 */
	void expandDirectChildren(T id);

	/**
	 * The visible nodes in display order: top nodes and the children of expanded visible nodes.
	 */
	List<T> getVisibleList();
}
