/*
 * Single callback signalling that a wishlist quantity changed.
 */
package com.belsaro.gcatalog.android.gui.listener;

/**
 * Quantita' della wishlist cambiata (WishlistDialog).
 */
public interface OnWishlistListener {
	public void onQuantityChanged();
}
