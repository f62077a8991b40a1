/*
 * Builds a tree of categories for a tree view and draws each node as a list row. The constructor
 * feeds every category into a TreeBuilder keyed by its integer id. It also fills an id-to-category
 * table, which updateView and handleItemClick both read to get names. Rows at level 0 get their
 * own background, separators and text view, while deeper rows share another style. A click walks
 * from the node up to its root to build a path of names joined by " > ", then passes that path and
 * the category to the registered listener.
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
import com.belsaro.gcatalog.android.gui.listener.OnClickTreeCategoriesListener;
import com.belsaro.gcatalog.android.model.Categories;

import java.util.Hashtable;
import java.util.Vector;

public class TreeCategoriesAdapter extends AbstractTreeViewAdapter<Integer>{	
	
	/**
	 * Used to load dimensions and drawables while rows are drawn.
	 */
	private Context 						context		= null;
	/**
	 * Maps each tree node id to its category; it is the only source of the names shown and
	 * reported on click.
	 */
	private Hashtable<Integer, Categories>	hsIdCategories 	= null;
	private LayoutInflater  				inflater 	= null;
	private OnClickTreeCategoriesListener   clickListener	= null;
	/**
	 * Base indent in pixels, read once from resources and multiplied by depth in updateView.
	 */
	private int     						defaultLeftPadding = 0;
	
	public TreeCategoriesAdapter(Context _context, Vector<Categories> listOfCategories){		
		super(_context);
		
		context = _context;
		hsIdCategories = new Hashtable<Integer, Categories>();
		
		defaultLeftPadding = (int) context.getResources().getDimension(R.dimen.tree_categories_fix_items_left_padding);
		
		TreeStateManager<Integer> manager = new InMemoryTreeStateManager<Integer>();
		TreeBuilder<Integer> treeBuilder = new TreeBuilder<Integer>(manager);
		
	    // A parent id of 0 marks a root, which is added at level 0; any other category is attached
	    // as a child of the category whose id matches its parent id.
	    for (int i = 0, size = listOfCategories.size(); i < size; i++) {	    	
	    	Categories cat = listOfCategories.get(i);
	    	if(cat.getParent_id() == 0){
	    		treeBuilder.sequentiallyAddNextNode(cat.getId(), 0);
	    	}
	    	else{
	    		treeBuilder.addRelation(cat.getParent_id(), cat.getId());	    		
	    	}	    	
	    	// A second category with the same id replaces the earlier entry, so only the last
	    	// one's name is shown.
	    	hsIdCategories.put(cat.getId(), cat);
	    }
	    
	    super.setManager(manager);
	    manager.collapseChildren(null);
	    inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}
	
	public void setOnClickTreeListener(OnClickTreeCategoriesListener _clickListener){
		clickListener = _clickListener;
	}

	/**
	 * Every position returns 0, so row identity does not come from this method.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * New rows go through updateView too, so fresh and recycled rows are filled by the same code.
	 */
	@Override
	public View getNewChildView(TreeNodeInfo<Integer> treeNodeInfo) {
    	LinearLayout viewLayout = (LinearLayout) inflater.inflate(R.layout.tree_categorie_list_item, null);	    		    	
		return updateView(viewLayout, treeNodeInfo);    
	}

	@Override
	public View updateView(View view, TreeNodeInfo<Integer> treeNodeInfo) {		
		Integer id = treeNodeInfo.getId();
    	Categories cat = hsIdCategories.get( id );		    	
    	
		LinearLayout mainLayout   = (LinearLayout) view;    	
		LinearLayout topSepartor  = (LinearLayout) mainLayout.findViewById(R.id.topSeparator);
		LinearLayout bottomSepartor  = (LinearLayout) mainLayout.findViewById(R.id.bottomSeparator);
		TextView descriptionViewTopLevel  = (TextView) mainLayout.findViewById(R.id.tree_list_description_top_level_item);
		TextView descriptionViewSubLevel = (TextView) mainLayout.findViewById(R.id.tree_list_description_sub_level_item);
		ImageView imgSublevel     = (ImageView) mainLayout.findViewById(R.id.imgSubLevel);		
		
		
		// INVISIBLE rather than GONE keeps the arrow's space, so leaf text lines up with parent
		// text.
		if( treeNodeInfo.isWithChildren()){
			imgSublevel.setVisibility(View.VISIBLE);
		}
		else{
			imgSublevel.setVisibility(View.INVISIBLE);
		}
				
		// Indent grows with depth: with a base of 10 px, level 0 gets 10 px and level 2 gets 30
		// px.
		int leftLevelPadding = (treeNodeInfo.getLevel() + 1) * defaultLeftPadding ;
		String levelText = cat.getName();
		if(treeNodeInfo.getLevel() == 0){
			mainLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tree_categories_list_level0_background));
			topSepartor.setVisibility(View.VISIBLE);
			bottomSepartor.setVisibility(View.VISIBLE);
			descriptionViewTopLevel.setVisibility(View.VISIBLE);
			descriptionViewSubLevel.setVisibility(View.GONE);
			descriptionViewTopLevel.setText(levelText);
			descriptionViewTopLevel.setPadding(leftLevelPadding, 4, 4, 4);
			// The arrow points up while the group is open and right while it is closed; only
			// top-level rows change it here.
			if( treeNodeInfo.isExpanded() )
				imgSublevel.setImageDrawable(context.getResources().getDrawable( R.drawable.tree_sub_level_indicator_up ));
			else
				imgSublevel.setImageDrawable(context.getResources().getDrawable( R.drawable.tree_sub_level_indicator_right ));
			
		}
		else{
			// Deeper rows hide the separators but keep their space, and use the sub-level text
			// view instead.
			mainLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tree_categories_list_leveln_background));
			topSepartor.setVisibility(View.INVISIBLE);
			bottomSepartor.setVisibility(View.INVISIBLE);
			descriptionViewTopLevel.setVisibility(View.GONE);
			descriptionViewSubLevel.setVisibility(View.VISIBLE);
			descriptionViewSubLevel.setText(levelText);		
			descriptionViewSubLevel.setPadding(leftLevelPadding, 4, 4, 4);
		}
		
		mainLayout.invalidate();
	    return mainLayout;
	}    
	
	@Override
	public void handleItemClick(View view, Object id) {
		super.handleItemClick(view, id);
				
		// Without a listener the click only reaches the superclass handling.
		if(clickListener != null){
			try{
				StringBuffer sb = new StringBuffer();
				Integer idCat = (Integer) id;
				// Each pass prepends the current node's name, so a click on C under B under root A
				// yields "A > B > C". The loop ends once a node at level 0 or above it is reached.
				while(true){
					TreeNodeInfo<Integer> tni = getManager().getNodeInfo(idCat);
					if(sb.length() == 0){
						sb.insert(0, hsIdCategories.get(idCat).getName() );
					}else{
						sb.insert(0, hsIdCategories.get(idCat).getName() + " > " );	
					}					
					if(tni.getLevel() <= 0) break;
					idCat = getManager().getParent(idCat);
				}	
				// The listener gets the clicked category and the full path built above.
				clickListener.onItemClick( hsIdCategories.get(id), sb.toString());	
			}	
			catch (Exception E) {
				Log.printException(this, E);
			}
		}		
	}	
}
