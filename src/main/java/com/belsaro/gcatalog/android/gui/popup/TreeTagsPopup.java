/*
 * Wraps a caller-supplied tree menu in a QuickAction popup whose frame comes from the
 * popup_tree_tags layout. The root view is set only by setTreeMenu, so it must be called before
 * showing.
 */
package com.belsaro.gcatalog.android.gui.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belsaro.android.lib.gui.widget.quickaction.QuickAction;
import com.belsaro.gcatalog.android.R;

public class TreeTagsPopup extends QuickAction {

	private LinearLayout 	mainLayout 			= null;
	
	private LayoutInflater 	inflater;
	
	public TreeTagsPopup(Context context) {
		super(context);
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}
	
	public void setTreeMenu(LinearLayout treeMenu) {
		
		// Detaching first lets the same menu be moved between popups, since a view holds one
		// parent. With no parent the call throws, and that is ignored.
		try {
			((ViewGroup)treeMenu.getParent()).removeView(treeMenu);
		} catch (Exception E) {}
		
		mainLayout = (LinearLayout) inflater.inflate(R.layout.popup_tree_tags, null);
		LinearLayout mainMenuContentLayout = (LinearLayout) mainLayout.findViewById(R.id.mainMenuContentLayout);	
		mainMenuContentLayout.removeAllViews();
		mainMenuContentLayout.addView(treeMenu);
	
		super.setRootView(mainLayout);
	}
	
	
	@Override
	public void dismiss()  {
		super.dismiss();	
	}
	
}
