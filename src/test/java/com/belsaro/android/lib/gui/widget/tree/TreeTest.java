/*
 * Builds a small tree through TreeBuilder into an InMemoryTreeStateManager. It checks the levels
 * and parents, then the rows an AbstractTreeViewAdapter lists as nodes collapse and expand.
 */
package com.belsaro.android.lib.gui.widget.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TreeTest
{
	/**
	 * Reads the ids of the listed rows in display order, so each assertion shows exactly which
	 * nodes the adapter currently lists.
	 */
	private static List<Integer> rows(AbstractTreeViewAdapter<Integer> adapter)
	{
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < adapter.getCount(); i++) ids.add(adapter.getTreeId(i));
		return ids;
	}

	@Test
	public void levelsParentsAndRowsFollowCollapseAndExpand()
	{
		TreeStateManager<Integer> manager = new InMemoryTreeStateManager<Integer>();
		TreeBuilder<Integer> builder = new TreeBuilder<Integer>(manager);
		// The second argument is the node's level: nodes 1, 2 and 3 form a chain of levels 0, 1
		// and 2, and node 4 at level 0 starts a second root.
		builder.sequentiallyAddNextNode(1, 0);
		builder.sequentiallyAddNextNode(2, 1);
		builder.sequentiallyAddNextNode(3, 2);
		builder.sequentiallyAddNextNode(4, 0);
		// Makes 5 a child of 4, so 5 lands at level 1 with no children of its own.
		builder.addRelation(4, 5);
		assertEquals(2, manager.getNodeInfo(3).getLevel());
		assertEquals(Integer.valueOf(2), manager.getParent(3));
		assertEquals(1, manager.getNodeInfo(5).getLevel());
		assertNull(manager.getParent(4));
		assertFalse(manager.getNodeInfo(5).isWithChildren());

		// The anonymous adapter only supplies blank views; the test uses it just for its row list
		// and its click handling.
		AbstractTreeViewAdapter<Integer> adapter = new AbstractTreeViewAdapter<Integer>(RuntimeEnvironment.getApplication()) {
			@Override
			public View getNewChildView(TreeNodeInfo<Integer> info) { return new View(RuntimeEnvironment.getApplication()); }

			@Override
			public View updateView(View view, TreeNodeInfo<Integer> info) { return view; }
		};
		adapter.setManager(manager);
		// Before any collapse, every node is listed.
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), rows(adapter));
		// Collapsing from null leaves only the two roots listed.
		manager.collapseChildren(null);
		adapter.notifyDataSetChanged();
		assertEquals(Arrays.asList(1, 4), rows(adapter));

		// Expanding shows only direct children; collapsing hides the whole subtree again.
		adapter.handleItemClick(null, 1);
		assertTrue(manager.getNodeInfo(1).isExpanded());
		assertEquals(Arrays.asList(1, 2, 4), rows(adapter));
		adapter.handleItemClick(null, 2);
		assertEquals(Arrays.asList(1, 2, 3, 4), rows(adapter));
		// Clicking node 3, a leaf, leaves the rows as they were.
		adapter.handleItemClick(null, 3);
		assertEquals(Arrays.asList(1, 2, 3, 4), rows(adapter));
		adapter.handleItemClick(null, 1);
		assertEquals(Arrays.asList(1, 4), rows(adapter));
		// Expanding 1 again lists only 2 under it, so node 2 is collapsed at this point.
		adapter.handleItemClick(null, 1);
		assertEquals(Arrays.asList(1, 2, 4), rows(adapter));
	}
}
