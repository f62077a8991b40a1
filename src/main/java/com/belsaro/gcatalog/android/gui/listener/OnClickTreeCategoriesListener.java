/*
 * Callback that receives the tapped category together with its path text from the tree.
 */
package com.belsaro.gcatalog.android.gui.listener;

import com.belsaro.gcatalog.android.model.Categories;

/**
 * Click su una categoria dell'albero (TreeCategoriesAdapter); path e' il percorso "Padre > Figlio".
 */
public interface OnClickTreeCategoriesListener {
	public void onItemClick(Categories cat, String path);
}
