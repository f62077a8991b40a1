/*
 * Shows tag groups as top-level nodes with their tags as children, and tracks which tags the user
 * toggles. The constructor gives out sequential ids, one for each group followed by one for each
 * of its tags. It maps each id to its TagGroup or TagExt, and updateView and handleItemClick tell
 * the two apart by the type they find in that map. Groups with no tags get no node. Clicking a tag
 * flips its selected flag, shows or hides its check mark, updates the selected-tag list and hands
 * both to the listener.
 */
package com.belsaro.gcatalog.android.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.gui.widget.tree.AbstractTreeViewAdapter;
import com.belsaro.android.lib.gui.widget.tree.InMemoryTreeStateManager;
import com.belsaro.android.lib.gui.widget.tree.TreeBuilder;
import com.belsaro.android.lib.gui.widget.tree.TreeNodeInfo;
import com.belsaro.android.lib.gui.widget.tree.TreeStateManager;
import com.belsaro.android.lib.log.Log;
import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.gui.listener.OnClickTreeTagsListener;
import com.belsaro.gcatalog.android.model.TagExt;
import com.belsaro.gcatalog.android.model.TagGroup;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class TreeTagsAdapter extends AbstractTreeViewAdapter<Integer>{	
	
	private Context 						mContext		= null;
	/**
	 * Values are either TagGroup (level 0) or TagExt (children), under ids made in the
	 * constructor.
	 */
	private Hashtable<Integer, Object>		mHsIdObject 	= null;
	/**
	 * Holds the same TagExt objects as the map, in the order they were selected; it changes only
	 * in handleItemClick.
	 */
	private Vector 							mListOfSelectedTag	= null;
	private LayoutInflater  				mInflater 	= null;
	private OnClickTreeTagsListener   		mClickListener	= null;
	private int     						mDefaultLeftPadding = 0;
	
	public TreeTagsAdapter(Context context, Vector<TagStructure> listOfTagStructure){		
		super(context);
		
		mContext = context;
		mHsIdObject = new Hashtable<Integer, Object>();
		mListOfSelectedTag = new Vector();
		
		mDefaultLeftPadding = (int) mContext.getResources().getDimension(R.dimen.tree_tags_fix_items_left_padding);
		
		TreeStateManager<Integer> manager = new InMemoryTreeStateManager<Integer>();
		TreeBuilder<Integer> treeBuilder = new TreeBuilder<Integer>(manager);
		
		// Ids come from this counter, not from the model: a group with two tags and then a group
		// with one tag give group 1 with tags 2 and 3, then group 4 with tag 5.
		int id = 0;
		for (TagStructure tagStructure : listOfTagStructure) {
			TagGroup tagGroup = tagStructure.getTagGroup();
			Vector listOfTag = tagStructure.getListOfTag();	
			
			// An empty group is skipped without using an id.
			if(listOfTag.size() > 0){
				int idGroup = ++id;
				treeBuilder.sequentiallyAddNextNode(idGroup, 0);	
				mHsIdObject.put(idGroup, tagGroup);		    		
		    	for (Iterator iterator = listOfTag.iterator(); iterator.hasNext();) {
		    		TagExt tag = (TagExt) iterator.next();
		    		int idTag = ++id;		    		
		    		treeBuilder.addRelation(idGroup, idTag);
		    		mHsIdObject.put(idTag, tag);
				}		    	
			}			
		}
	    
	    super.setManager(manager);
	    manager.collapseChildren(null);
	    mInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}
	
	public void setOnClickTreeListener(OnClickTreeTagsListener _clickListener){
		mClickListener = _clickListener;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getNewChildView(TreeNodeInfo<Integer> treeNodeInfo) {
    	// New rows are filled by updateView, the same code used for recycled rows.
    	LinearLayout viewLayout = (LinearLayout) mInflater.inflate(R.layout.tree_tags_list_item, null);	    		    	
		return updateView(viewLayout, treeNodeInfo);    
	}

	@Override
	public View updateView(View view, TreeNodeInfo<Integer> treeNodeInfo) {		
		int id = treeNodeInfo.getId();
		Object objTag = mHsIdObject.get( id );		    	
		
		// Logs every row draw with its id and object.
		Log.println("objTag : " + objTag + " id: " + id);
		
		TagGroup tagGroup = null;
		TagExt tag = null;
		// Only one of tagGroup and tag is set; the level branch below reads tagGroup for level 0
		// and tag for deeper rows, which matches how the constructor builds the tree.
		if(objTag instanceof TagGroup){
			tagGroup = (TagGroup) objTag;
		}else if(objTag instanceof TagExt){
			tag = (TagExt) objTag;
		}
		
		
		LinearLayout mainLayout   = (LinearLayout) view;    	
		LinearLayout topSepartor  = (LinearLayout) mainLayout.findViewById(R.id.topSeparator);
		LinearLayout bottomSepartor  = (LinearLayout) mainLayout.findViewById(R.id.bottomSeparator);
		TextView descriptionViewTopLevel  = (TextView) mainLayout.findViewById(R.id.tree_list_description_top_level_item);
		TextView descriptionViewSubLevel = (TextView) mainLayout.findViewById(R.id.tree_list_description_sub_level_item);
		ImageView imgSublevel     = (ImageView) mainLayout.findViewById(R.id.imgSubLevel);		
		ImageView imgChecked     = (ImageView) mainLayout.findViewById(R.id.imgChecked);
		
		// Taking the check mark from the tag's own flag keeps recycled rows correct; group rows
		// never show it.
		if(tag != null && tag.isSelected()){
			imgChecked.setVisibility(View.VISIBLE);
		}
		else{
			imgChecked.setVisibility(View.GONE);
		}
		
		// GONE drops the arrow's space entirely for tag rows.
		if( treeNodeInfo.isWithChildren()){
			imgSublevel.setVisibility(View.VISIBLE);
		}
		else{
			imgSublevel.setVisibility(View.GONE);
		}
				
		// Indent grows with depth: with a base of 10 px, a group gets 10 px and its tags get 20
		// px.
		int leftLevelPadding = (treeNodeInfo.getLevel() + 1) * mDefaultLeftPadding ;
		
		if(treeNodeInfo.getLevel() == 0){
			mainLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tree_tags_list_level0_background));
			topSepartor.setVisibility(View.VISIBLE);
			bottomSepartor.setVisibility(View.VISIBLE);
			descriptionViewTopLevel.setVisibility(View.VISIBLE);
			descriptionViewSubLevel.setVisibility(View.GONE);
			descriptionViewTopLevel.setText(tagGroup.getDescription());
			descriptionViewTopLevel.setPadding(leftLevelPadding, 4, 4, 4);
			// The arrow points up while the group is open and right while it is closed.
			if( treeNodeInfo.isExpanded() )
				imgSublevel.setImageDrawable(mContext.getResources().getDrawable( R.drawable.tree_sub_level_indicator_up ));
			else
				imgSublevel.setImageDrawable(mContext.getResources().getDrawable( R.drawable.tree_sub_level_indicator_right ));
			
		}
		else{
			mainLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tree_tags_list_leveln_background));
			topSepartor.setVisibility(View.INVISIBLE);
			bottomSepartor.setVisibility(View.INVISIBLE);
			descriptionViewTopLevel.setVisibility(View.GONE);
			descriptionViewSubLevel.setVisibility(View.VISIBLE);
			descriptionViewSubLevel.setText(tag.getDescription());		
			descriptionViewSubLevel.setPadding(leftLevelPadding, 4, 4, 4);
		}
		
		mainLayout.invalidate();
	    return mainLayout;
	}    
	
	@Override
	public void handleItemClick(View view, Object id) {
		super.handleItemClick(view, id);
				
		if(mClickListener != null){
			try{
				// Clicks on group rows do nothing beyond the superclass handling.
				Object objTag = mHsIdObject.get((Integer)id);		    	
				if(objTag instanceof TagExt){
					TagExt tag = (TagExt) objTag;
					tag.setSelected(tag.isSelected()?false:true);
					
					// The check mark is changed on the clicked row at once, without waiting for a
					// redraw.
					ImageView imgChecked     = (ImageView) view.findViewById(R.id.imgChecked);					
					
					if(tag.isSelected()){
						imgChecked.setVisibility(View.VISIBLE);
						mListOfSelectedTag.add(tag);
					}else{
						imgChecked.setVisibility(View.GONE);
						// Vector.remove(Object) drops the first equal entry and does nothing if
						// none is found.
						mListOfSelectedTag.remove(tag);
					}
					// The listener receives the same vector instance on every click, not a copy.
					this.mClickListener.onItemClick(tag, mListOfSelectedTag);
				}
			}	
			catch (Exception E) {
				Log.printException(this, E);
			}
		}		
	}	
	
	/**
	 * Pairs a group with its tags as input for the adapter constructor.
	 */
	public static class TagStructure{
		private TagGroup mTagGroup;
		private Vector mListOfTag;
		public TagStructure(TagGroup tagGroup, Vector<TagExt> listOfTag){
			mTagGroup = tagGroup;
			mListOfTag = listOfTag;
		}
		public TagGroup getTagGroup(){
			return mTagGroup;
		}
		public Vector<TagExt> getListOfTag(){
			return mListOfTag;
		}
	}
}
