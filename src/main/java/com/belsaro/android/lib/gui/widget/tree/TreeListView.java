/*
 * Shows an AbstractTreeViewAdapter in a ListView and routes taps to it. A tap passes the row's
 * second child view and the tree id at that position to the adapter's handleItemClick. The expand
 * and collapse drawables are kept here and pushed to the adapter whenever either drawable or the
 * adapter changes, so the setters may be called in any order.
 */
package com.belsaro.android.lib.gui.widget.tree;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView of an AbstractTreeViewAdapter's visible nodes: a tap on a row hands the row's content
 * view and node id to the adapter's handleItemClick.
 */
public class TreeListView extends ListView
{
	private AbstractTreeViewAdapter<?> treeAdapter;
	private Drawable expandedDrawable;
	private Drawable collapsedDrawable;

	public TreeListView(Context context)
	{
		this(context, null);
	}

	public TreeListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Each row must be a ViewGroup whose child at index 1 is the content view that
		// handleItemClick receives.
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				treeAdapter.handleItemClick(((android.view.ViewGroup) view).getChildAt(1), treeAdapter.getTreeId(position));
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		// Because of this cast only an AbstractTreeViewAdapter can be set; any other ListAdapter
		// throws ClassCastException before the list ever gets it.
		treeAdapter = (AbstractTreeViewAdapter<?>) adapter;
		super.setAdapter(adapter);
		updateIndicators();
	}

	/**
	 * Indicator of a node whose children are shown; null: none.
	 */
	public void setExpandedDrawable(Drawable drawable)
	{
		expandedDrawable = drawable;
		updateIndicators();
	}

	/**
	 * Indicator of a node whose children are hidden; null: none.
	 */
	public void setCollapsedDrawable(Drawable drawable)
	{
		collapsedDrawable = drawable;
		updateIndicators();
	}

	private void updateIndicators()
	{
		// Before an adapter exists the drawables are only stored; setAdapter pushes them later.
		if (treeAdapter != null) treeAdapter.setIndicators(expandedDrawable, collapsedDrawable);
	}
}
