/*
 * Callbacks for the actions on one product row: wishlist add and remove, an image tap, and email,
 * Facebook or Twitter sharing, each given the view and the product.
 */
package com.belsaro.gcatalog.android.gui.listener;

import android.view.View;

import com.belsaro.gcatalog.android.model.Products;

/**
 * Azioni su una riga della lista prodotti (ProductsListAdapter).
 */
public interface OnClickProductsListListener {
	public void onClickAddWishlist(View v, Products prod);
	public void onClickRemWishlist(View v, Products prod);
	public void onClickImage(View v, Products prod);
	public void onClickEmailShare(View v, Products prod);
	public void onClickFacebookShare(View v, Products prod);
	public void onClickTwitterShare(View v, Products prod);
}
