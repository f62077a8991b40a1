/*
 * Turns a TreeStateManager's list of visible nodes into list rows, caching that list until
 * notifyDataSetChanged() clears it. Each row is a horizontal LinearLayout with the indicator
 * ImageView at index 0 and the subclass's content at index 1, a layout getView relies on when it
 * reuses rows. A tap toggles the node through the manager and then refreshes.
 */
package com.belsaro.android.lib.gui.widget.tree;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Adapter of a TreeListView: one row per visible node of its TreeStateManager. Subclasses make
 * and fill the row content; each row puts the expand/collapse indicator (if set) before it.
 */
public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter
{
	private final Context context;
	private TreeStateManager<T> manager;
	/**
	 * Cached result of manager.getVisibleList(); null means it is rebuilt on next use.
	 */
	private List<T> visible;
	private Drawable expandedDrawable;
	private Drawable collapsedDrawable;

	public AbstractTreeViewAdapter(Context context)
	{
		this.context = context;
	}

	public void setManager(TreeStateManager<T> manager)
	{
		this.manager = manager;
		notifyDataSetChanged();
	}

	public TreeStateManager<T> getManager() { return manager; }

	/**
	 * Makes the content view of a row for the node.
	 */
	public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo);

	/**
	 * Fills a content view (new or reused) for the node and returns it.
	 */
	public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

	void setIndicators(Drawable expanded, Drawable collapsed)
	{
		expandedDrawable = expanded;
		collapsedDrawable = collapsed;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged()
	{
		// Dropping the cache here is the only way the adapter sees changes made directly on the
		// manager.
		visible = null;
		super.notifyDataSetChanged();
	}

	private List<T> visible()
	{
		if (visible == null) visible = manager.getVisibleList();
		return visible;
	}

	@Override
	public int getCount() { return manager == null ? 0 : visible().size(); }

	/**
	 * The node id shown in the row at position.
	 */
	public T getTreeId(int position) { return visible().get(position); }

	@Override
	public Object getItem(int position) { return getTreeId(position); }

	/**
	 * Ids are row positions, so they change when nodes above expand or collapse.
	 */
	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TreeNodeInfo<T> info = manager.getNodeInfo(getTreeId(position));
		LinearLayout row = (LinearLayout) convertView;
		ImageView indicator;
		if (row == null) {
			row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			indicator = new ImageView(context);
			row.addView(indicator);
			// Content gets zero width and weight 1, so it takes the row width left after the
			// indicator.
			row.addView(getNewChildView(info), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		} else {
			indicator = (ImageView) row.getChildAt(0);
			View content = updateView(row.getChildAt(1), info);
			// updateView may return a different view, which then replaces the old content at index
			// 1.
			if (content != row.getChildAt(1)) {
				row.removeViewAt(1);
				row.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
		}
		// Leaves get no indicator, which is then gone, so their content starts at the row's left
		// edge; an unset indicator drawable hides it the same way.
		Drawable d = !info.isWithChildren() ? null : info.isExpanded() ? expandedDrawable : collapsedDrawable;
		indicator.setImageDrawable(d);
		indicator.setVisibility(d == null ? View.GONE : View.VISIBLE);
		return row;
	}

	/**
	 * A tap on the row showing id (view is the row's content): a node with children expands if
	 * collapsed, collapses if expanded.
	 */
	public void handleItemClick(View view, Object id)
	{
		@SuppressWarnings("unchecked")
		T node = (T) id;
		TreeNodeInfo<T> info = manager.getNodeInfo(node);
		if (!info.isWithChildren()) return;
		// With InMemoryTreeStateManager, collapsing clears the whole subtree, while expanding
		// opens only this node, so descendants keep their own state.
		if (info.isExpanded()) manager.collapseChildren(node);
		else manager.expandDirectChildren(node);
		notifyDataSetChanged();
	}
}
