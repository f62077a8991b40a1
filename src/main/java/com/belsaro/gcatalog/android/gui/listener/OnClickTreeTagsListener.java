/*
 * Callback that receives the tapped tag along with a vector of selected tags.
 */
package com.belsaro.gcatalog.android.gui.listener;

import com.belsaro.gcatalog.android.model.TagExt;

import java.util.Vector;

/**
 * Click su un tag dell'albero dei filtri (TreeTagsAdapter).
 */
public interface OnClickTreeTagsListener {
	public void onItemClick(TagExt tag, Vector<TagExt> selected);
}
