/*
 * Checks that HtmlProvider shows a product's code and price only for a distribution profile whose
 * AppParams switches enable them. It also checks that the wishlist mail body links to the server
 * URL followed by the URL-encoded wishlist. Rows are inserted with DAOTest.sql and read back
 * through the DAO factory before rendering.
 */
package com.belsaro.gcatalog.android.gui.html;

import static com.belsaro.gcatalog.android.dao.DAOTest.sql;
import static org.junit.Assert.assertTrue;

import com.belsaro.gcatalog.android.app.App;
import com.belsaro.gcatalog.android.app.AppDb;
import com.belsaro.gcatalog.android.app.AppParams;
import com.belsaro.gcatalog.android.app.AppWishlist;
import com.belsaro.gcatalog.android.dao.DAOFactory;
import com.belsaro.gcatalog.android.model.Products;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HtmlProviderTest
{
	@Test
	public void productDescriptionAndWishlistMail()
	{
		sql("INSERT INTO products (id, context_id, code, name, description, price) VALUES (4, 1, 'A1', 'Sedia', 'In legno', 1234.5)",
			"INSERT INTO distribution_profiles (id) VALUES (7), (8)");
		// profile 7 shows code and price, as FrmCatalogsCovers.setAppPrams stores its lines
		AppParams.getInstance().setValue("7|enableviewcode", "1");
		AppParams.getInstance().setValue("7|enableviewprices", "1");
		AppParams.getInstance().setValue("7|pricespecs", "IVA esclusa");
		DAOFactory f = AppDb.getInstance().getDAOFactory();
		Products prod = f.getDAOProducts().getRecord("A1");

		String shown = HtmlProvider.getProductDescription(prod, f.getDAODistributionProfiles().getRecord(7));
		// The price 1234.5 must appear as 1,234.50, grouped with a comma and given two decimals,
		// followed by the pricespecs text in the iva span.
		assertTrue(shown.contains("COD. A1") && shown.contains("1,234.50</span> <span class=\"iva\">IVA esclusa"));
		// Profile 8 has no switches set, so only the description shows.
		String hidden = HtmlProvider.getProductDescription(prod, f.getDAODistributionProfiles().getRecord(8));
		assertTrue(hidden.contains("In legno") && !hidden.contains("COD.") && !hidden.contains("1,234.50"));

		// Set first because the mail link begins with the server URL.
		AppParams.getInstance().setServerUrl("http://127.0.0.1");
		AppWishlist.getInstance().addProduct(prod, 3);
		String mail = HtmlProvider.getWishListMailBody(AppWishlist.getInstance().getProducts(1));
		assertTrue(mail.contains("<a href=\"http://127.0.0.1/public/wishlistnew/"
				+ "%7B%22articoli%22%3A%5B%7B%22code%22%3A%22A1%22%2C%22id%22%3A%224%22%2C%22qta%22%3A3%7D%5D%7D\">"));
	}
}
