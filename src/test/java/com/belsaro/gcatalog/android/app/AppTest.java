/*
 * Robolectric checks of how AppParams derives server URLs and reads profile-keyed values, and of
 * how AppWishlist keeps quantities per context.
 */
package com.belsaro.gcatalog.android.app;

import static com.belsaro.gcatalog.android.dao.DAOTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belsaro.gcatalog.android.dao.DAOProducts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AppTest
{
	@Test
	public void serverUrlsAndProfileValues()
	{
		AppParams p = AppParams.getInstance();
		assertEquals(AppGlobalConstant.DEF_BASE_URL, p.getServerUrl());
		p.setServerUrl("http://127.0.0.1");
		assertEquals("http://127.0.0.1:8080/syncserver", p.getServerDataUrl());
		assertEquals("http://127.0.0.1/files", p.getServerResourcesUrl());

		// as FrmCatalogsCovers.setAppPrams stores the line "enablewishlist|1" of profile 7
		p.setValue("7|enablewishlist", "1");
		// Profile values are keyed as "profileId|name", so profile 8 does not see profile 7's
		// setting.
		assertTrue(p.isProfileEnableWishlist(7));
		assertFalse(p.isProfileEnableWishlist(8));
		// No max value is stored for profile 7, so the default constant comes back.
		assertEquals(AppGlobalConstant.DEF_WISHLIST_MAX_VALUE, p.getProfileMaxWishlistValue(7));
	}

	@Test
	public void wishlistOfOneContextAgainstAnother()
	{
		sql("INSERT INTO products (id, context_id, code, name) VALUES (1, 1, 'A1', 'Uno'), (2, 1, 'A2', 'Due'), (3, 2, 'B1', 'Tre')");
		DAOProducts products = AppDb.getInstance().getDAOFactory().getDAOProducts();
		AppWishlist wl = AppWishlist.getInstance();
		wl.addProduct(products.getRecord(1), 2);
		// Adding product 1 again with 5 replaces its 2 instead of summing to 7.
		wl.addProduct(products.getRecord(1), 5);
		wl.addProduct(products.getRecord(3), 1);
		assertEquals(5, wl.getQtaOfProduct(products.getRecord(1)));
		assertEquals(0, wl.getQtaOfProduct(products.getRecord(2)));
		// Context 1 holds only product 1. Product 3 belongs to context 2, so the counts stay
		// apart.
		assertEquals(1, wl.getCount(1));
		assertEquals("A1", wl.getProducts(1).get(0).getProduct().getCode());
		wl.removeProduct(products.getRecord(3));
		// Removing product 3, the only one in context 2, brings that context's count to 0.
		assertEquals(0, wl.getCount(2));
	}
}
