/*
 * Pairs a Products object with an int quantity. Both fields are final and set only in the
 * constructor, so a new quantity needs a new instance.
 */
package com.belsaro.gcatalog.android.model;

import java.io.Serializable;

/**
 * A product of the wishlist with its quantity.
 */
public class ProductQta implements Serializable
{
	private final Products product;
	private final int qta;

	public ProductQta(Products product, int qta)
	{
		this.product = product;
		this.qta = qta;
	}

	public Products getProduct() { return product; }
	public int getQta() { return qta; }
}
