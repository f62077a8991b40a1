/*
 * Stores each node's parent, depth, expanded flag and ordered children in a map keyed by node id,
 * with root ids kept in insertion order. The visible list is a depth-first walk that descends only
 * into expanded nodes.
 */
package com.belsaro.android.lib.gui.widget.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TreeStateManager kept in memory; new nodes start expanded.
 */
public class InMemoryTreeStateManager<T> implements TreeStateManager<T>
{
	private static class Node<T>
	{
		T parent;
		int level;
		/**
		 * New nodes start expanded, yet a leaf still reports not expanded in getNodeInfo.
		 */
		boolean expanded = true;
		final List<T> children = new ArrayList<T>();
	}

	private final Map<T, Node<T>> nodes = new HashMap<T, Node<T>>();
	private final List<T> roots = new ArrayList<T>();

	private Node<T> node(T id)
	{
		Node<T> n = nodes.get(id);
		// Any lookup of an unknown id throws IllegalArgumentException.
		if (n == null) throw new IllegalArgumentException("Node not in tree: " + id);
		return n;
	}

	@Override
	public void addChild(T parent, T child)
	{
		if (nodes.containsKey(child)) throw new IllegalArgumentException("Node already in tree: " + child);
		Node<T> n = new Node<T>();
		n.parent = parent;
		if (parent == null) {
			roots.add(child);
		} else {
			// The parent is looked up before anything changes, so an unknown parent leaves the
			// tree untouched. Roots are level 0 and a child is its parent's level plus one.
			Node<T> p = node(parent);
			p.children.add(child);
			n.level = p.level + 1;
		}
		nodes.put(child, n);
	}

	@Override
	public TreeNodeInfo<T> getNodeInfo(T id)
	{
		Node<T> n = node(id);
		boolean withChildren = !n.children.isEmpty();
		return new TreeNodeInfo<T>(id, n.level, withChildren, withChildren && n.expanded);
	}

	@Override
	public T getParent(T id) { return node(id).parent; }

	@Override
	public void collapseChildren(T id)
	{
		// Recurses first, clearing the flag on every descendant and then on the node itself, so
		// collapsing A in A, B, C leaves all three collapsed. A null id collapses every root's
		// subtree.
		for (T child : id == null ? roots : node(id).children) collapseChildren(child);
		if (id != null) node(id).expanded = false;
	}

	@Override
	public void expandDirectChildren(T id) { node(id).expanded = true; }

	@Override
	public List<T> getVisibleList()
	{
		List<T> list = new ArrayList<T>();
		addVisible(roots, list);
		return list;
	}

	private void addVisible(List<T> ids, List<T> list)
	{
		for (T id : ids) {
			list.add(id);
			Node<T> n = nodes.get(id);
			// Root A with children B and C, where B is collapsed and has child D, gives [A, B, C].
			if (n.expanded) addVisible(n.children, list);
		}
	}
}
