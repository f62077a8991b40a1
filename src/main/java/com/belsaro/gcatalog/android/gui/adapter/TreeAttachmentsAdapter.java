/*
 * Shows a list of attachments through the tree view adapter from the shared widget library. The
 * constructor adds each attachment as a top-level node with a sequential integer id and records
 * the id-to-attachment mapping in a table. The manager is filled before it is handed to the base
 * class with setManager. updateView later uses the node id to find the attachment and draw its
 * title, indented by level. handleItemClick uses the same id to pass the clicked attachment to the
 * listener.
 */
package com.belsaro.gcatalog.android.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.gui.widget.tree.AbstractTreeViewAdapter;
import com.belsaro.android.lib.gui.widget.tree.InMemoryTreeStateManager;
import com.belsaro.android.lib.gui.widget.tree.TreeBuilder;
import com.belsaro.android.lib.gui.widget.tree.TreeNodeInfo;
import com.belsaro.android.lib.gui.widget.tree.TreeStateManager;
import com.belsaro.android.lib.log.Log;
import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.gui.listener.OnClickTreeAttachmentsListener;
import com.belsaro.gcatalog.android.model.Attachments;

import java.util.Hashtable;
import java.util.Vector;

public class TreeAttachmentsAdapter extends AbstractTreeViewAdapter<Integer> {

	private Context mContext = null;

	/**
	 * Keys are the node ids assigned in the constructor, and values are the attachments.
	 */
	private Hashtable<Integer, Object> mHsIdObject = null;	
	private LayoutInflater mInflater = null;
	private OnClickTreeAttachmentsListener mClickListener = null;
	private int mDefaultLeftPadding = 0;

	public TreeAttachmentsAdapter(Context context, Vector<Attachments> listOfAttachments) {

		super(context);
		
		mContext = context;
		mHsIdObject = new Hashtable<Integer, Object>();
		mDefaultLeftPadding = (int) context.getResources().getDimension(R.dimen.tree_tags_fix_items_left_padding);

		TreeStateManager<Integer> manager = new InMemoryTreeStateManager<Integer>();
		TreeBuilder<Integer> treeBuilder = new TreeBuilder<Integer>(manager);

		// Ids start at 1 and follow list order, so the third attachment becomes node 3.
		int id=0;
		for(Attachments attachment : listOfAttachments){

			id++;
			int idAtt = id;
			
			//Devo tracciare tutti i valori a tutti i livelli
			treeBuilder.sequentiallyAddNextNode(idAtt, 0);
			mHsIdObject.put(idAtt, attachment);
		}

		super.setManager(manager);

		// Start with all the tree nodes collapsed
		manager.collapseChildren(null);
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void setOnClickTreeListener(OnClickTreeAttachmentsListener clickListener){
		this.mClickListener = clickListener;
	}


	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getNewChildView(TreeNodeInfo<Integer> treeNodeInfo) {
		
		LinearLayout viewLayout = (LinearLayout) mInflater.inflate(R.layout.tree_attachments_list_item, null);

		// New rows are filled by the same code that refreshes reused ones.
		return updateView(viewLayout, treeNodeInfo);
	}

	@Override
	public View updateView(View view, TreeNodeInfo<Integer> treeNodeInfo) {

		int id = treeNodeInfo.getId();
		Object objAtt = mHsIdObject.get(id);
		Log.println("objAtt : " + objAtt + " id: " + id);
		
		Attachments att = (Attachments) objAtt;
		LinearLayout mainLayout = (LinearLayout) view;

		LinearLayout topSeparator 		= (LinearLayout) mainLayout.findViewById(R.id.topSeparator);
		LinearLayout bottomSeparator 	= (LinearLayout) mainLayout.findViewById(R.id.bottomSeparator);
		TextView descriptionItem 		= (TextView) 	 mainLayout.findViewById(R.id.tree_list_description_item);
		
		// Every node built here is at level 0 and gets one unit of the padding dimension; a level
		// 1 node would get two.
		final int leftLevelPadding = (treeNodeInfo.getLevel()+1) * mDefaultLeftPadding;
		
		// Background, visibility and padding are all set on each call, so a reused row shows only
		// this node's state.
		mainLayout.setBackgroundDrawable( mContext.getResources().getDrawable(R.drawable.tree_tags_list_level0_background) );
		
		topSeparator.setVisibility( View.VISIBLE );
		bottomSeparator.setVisibility( View.VISIBLE );
		descriptionItem.setVisibility( View.VISIBLE );
		
		descriptionItem.setText( att.getTitle() );
		descriptionItem.setPadding(leftLevelPadding, 4, 4, 4);
		
		mainLayout.invalidate();
		
		return mainLayout;
	}
	
	@Override
	public void handleItemClick(View view, Object id) {

		// The base class handling runs first, and the listener is called only afterwards.
		super.handleItemClick(view, id);

		if (mClickListener != null){

			// Any failure in the lookup, such as an id that is not an Integer, is logged and not
			// passed on, and the listener is skipped for that click.
			try {
				
				Object objAtt  = mHsIdObject.get((Integer) id);

				if (objAtt instanceof Attachments){
					
					Attachments att = (Attachments)objAtt;
					Log.println(att.getFile_file_name());
					mClickListener.onItemClick(att);
				}
			} catch (Exception E){
				Log.printException(this, E);
			}
		}
	}
}
