/*
 * Robolectric UI tests of FrmCatalogBrowse and of FrmProductDetail opened from it. setUp seeds
 * catalogue 1 in context 5 with three products and a two-level category tree, and gives profile 7
 * settings for wishlist, sort, code, prices and sharing. open starts the browser for catalogue 1.
 * shown reads the list header followed by the product names, and setQuantity drives the wishlist
 * dialog. Each test then checks the listing, the wishlist badges and buttons, sharing, or the
 * detail screen's saving of quantities.
 */
package com.belsaro.gcatalog.android.gui;

import static com.belsaro.gcatalog.android.dao.DAOTest.sql;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.app.App;
import com.belsaro.gcatalog.android.app.AppDb;
import com.belsaro.gcatalog.android.app.AppParams;
import com.belsaro.gcatalog.android.app.AppWishlist;
import com.belsaro.gcatalog.android.model.Products;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The product browser on a tablet in landscape: catalogue 1 (context 5) of profile 7 of user mario.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w1024dp-h768dp-land")
public class FrmCatalogBrowseTest
{
	/**
	 * Set by open(); every helper that reads views uses it.
	 */
	private FrmCatalogBrowse a;

	@Before
	public void setUp()
	{
		// Product 4 is in context 6 and never shows. Category 11 (Sedute) is a child of 10
		// (Arredo) and holds only product 1. Lampada has price 0.
		sql("INSERT INTO catalogs (id, context_id, name) VALUES (1, 5, 'Catalogo')",
			"INSERT INTO distribution_profiles (id, name) VALUES (7, 'Profilo')",
			"INSERT INTO catalogs_distribution_profiles VALUES (1, 7)",
			"INSERT INTO distribution_profiles_syncusers VALUES (7, 'mario')",
			"INSERT INTO products (id, context_id, code, name, description, description_short, price) VALUES"
				+ " (1, 5, 'B2', 'Sedia', '<b>Sedia</b> in faggio', 'Sedia in legno', 120.5), (2, 5, 'A1', 'Tavolo', 'Tavolo allungabile', 'Tavolo', 300),"
				+ " (3, 5, 'C3', 'Lampada', 'Lampada da terra', 'Lampada', 0), (4, 6, 'A0', 'Altro', '', '', 1)",
			"INSERT INTO categories (id, context_id, parent_id, name) VALUES (10, 5, 0, 'Arredo'), (11, 5, 10, 'Sedute')",
			"INSERT INTO categories_products VALUES (11, 1)");
		AppParams p = AppParams.getInstance();
		p.setServerUser("mario");
		for (String kv : new String[] { "enablewishlist|1", "productlistsortfield|code", "enableviewcode|1", "enableviewprices|1",
				"pricespecs|IVA inclusa", "wishlistemailaddress|ordini@example.com", "wishlistemailsubject|La mia wishlist" })
			p.setValue("7|" + kv.split("\\|")[0], kv.split("\\|")[1]);
	}

	private static Products product(int id)
	{
		return AppDb.getInstance().getDAOFactory().getDAOProducts().getRecord(id);
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void open()
	{
		Intent i = new Intent(App.getInstance(), FrmCatalogBrowse.class);
		i.putExtra(FrmCatalogBrowse.BUNDLE_KEY_CATALOG, AppDb.getInstance().getDAOFactory().getDAOCatalogs().getRecord(1));
		a = Robolectric.buildActivity(FrmCatalogBrowse.class, i).setup().get();
		idle();
	}

	private void click(int id)
	{
		a.findViewById(id).performClick();
		idle();
	}

	private String text(View v, int id)
	{
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private View row(int i)
	{
		// getChildAt indexes laid-out children, so i is the visible row. This matches the adapter
		// position only while nothing has scrolled.
		return ((ListView) a.findViewById(R.id.listProducts)).getChildAt(i);
	}

	/** The header, then the names of the listed products */
	private List<String> shown()
	{
		ListView list = (ListView) a.findViewById(R.id.listProducts);
		// The first element is the header text, read from the decor view because it is outside the
		// list.
		List<String> l = new ArrayList<String>(Arrays.asList(text(a.getWindow().getDecorView(), R.id.txtCategoriesTree)));
		for (int i = 0; i < list.getChildCount(); i++) l.add(text(row(i), R.id.txtDetailTitle));
		return l;
	}

	private void clickTree(int position)
	{
		ListView tree = (ListView) a.findViewById(R.id.treeCategories);
		tree.performItemClick(tree.getChildAt(position), position, 0);
		idle();
	}

	private View badge(int row)
	{
		// The row's tag holds its quantity badge view.
		return (View) row(row).getTag();
	}

	@Test
	public void allProductsInProfileOrderThenCategoryAndSearch()
	{
		open();
		// Profile sort by code gives A1 Tavolo, B2 Sedia, C3 Lampada.
		assertEquals(Arrays.asList("Tutti i prodotti", "Tavolo", "Sedia", "Lampada"), shown());
		// Worked example: Tavolo's price of 300 shows as "300.00", preceded by "Cod. A1" and
		// followed by the profile's price note.
		assertEquals("Cod. A1 Tavolo 300.00 IVA inclusa", text(row(0), R.id.txtDetailCode) + " " + text(row(0), R.id.txtDetailDescription)
				+ " " + text(row(0), R.id.txtDetailPrice) + " " + text(row(0), R.id.txtDetailPriceSpecs));
		// Lampada's price is 0, so its price is made INVISIBLE, which keeps its space in the row.
		assertEquals(View.INVISIBLE, row(2).findViewById(R.id.txtDetailPrice).getVisibility());

		clickTree(0);	// expands Arredo
		// After Arredo expands, position 1 is Sedute, whose only product is Sedia; the header
		// shows the path.
		clickTree(1);
		assertEquals(Arrays.asList("Arredo > Sedute", "Sedia"), shown());

		((TextView) a.findViewById(R.id.txtSearch)).setText("amp");
		click(R.id.btnSearch);
		// The header quotes the search text, and only Lampada contains "amp".
		assertEquals(Arrays.asList("Risultati della ricerca \"amp\"", "Lampada"), shown());
	}

	/** Sets the row's quantity through the wishlist dialog, as a user */
	private void setQuantity(int row, int qta)
	{
		// The dialog's seek bar progress is the quantity, and the positive button confirms it.
		row(row).findViewById(R.id.btnAddWishlist).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((SeekBar) d.findViewById(R.id.seekBarWl)).setProgress(qta);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * A phone in portrait with native graphics makes the layout measure for real. The first result
	 * row must end within the window's height.
	 */
	@Test
	@Config(qualifiers = "w320dp-h470dp-port")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void searchResultsShowBelowTheHeaderOnAPhoneInPortrait()
	{
		open();
		((TextView) a.findViewById(R.id.txtSearch)).setText("amp");
		click(R.id.btnSearch);
		View first = row(0);
		assertNotNull("no product row shows", first);
		int[] xy = new int[2];
		first.getLocationInWindow(xy);
		assertTrue(xy[1] + first.getHeight() <= a.getWindow().getDecorView().getHeight());
	}

	@Test
	public void wishlistDialogSetsQuantityBadgeAndListRemoveClears()
	{
		open();
		// Row 1 is Sedia (product 1) under the code sort.
		setQuantity(1, 3);
		assertEquals(3, AppWishlist.getInstance().getQtaOfProduct(product(1)));
		assertEquals(View.VISIBLE, badge(1).getVisibility());
		assertEquals("3", ((TextView) badge(1)).getText().toString());
		assertTrue(row(1).findViewById(R.id.btnRemWishlist).isEnabled());
		// Tavolo (row 0) is not in the wishlist, so its remove button stays disabled.
		assertFalse(row(0).findViewById(R.id.btnRemWishlist).isEnabled());

		click(R.id.treeItemProductsInWishlist);
		assertEquals(Arrays.asList("Wishlist", "Sedia"), shown());

		row(0).findViewById(R.id.btnRemWishlist).performClick();
		idle();
		// Context 5 is the context of catalogue 1, so a count of 0 means the wishlist is empty.
		assertEquals(0, AppWishlist.getInstance().getCount(5));
		assertEquals(View.GONE, badge(0).getVisibility());
		click(R.id.treeItemProductsInWishlist);
		// With the wishlist empty, the same item shows a toast instead of listing.
		assertEquals("Nessun prodotto nella wishlist", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wishlistQuantityZeroTakesTheProductOut()
	{
		open();
		// The activity's total count badge is private, so it is read by reflection.
		View count = ReflectionHelpers.getField(a, "badgeWishlistCount");
		setQuantity(1, 3);
		// Waits for the badge to show before setting 0, so its later hiding is a change the test
		// actually sees.
		ShelvesTestSupport.waitFor(() -> count.getVisibility() == View.VISIBLE);
		setQuantity(1, 0);
		ShelvesTestSupport.waitFor(() -> count.getVisibility() == View.GONE);
		click(R.id.treeItemProductsInWishlist);
		assertEquals("Nessun prodotto nella wishlist", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wishlistOffInTheProfileHidesItsItems()
	{
		// Overrides the "1" stored in setUp before the activity reads the profile.
		AppParams.getInstance().setValue("7|enablewishlist", "0");
		open();
		for (int id : new int[] { R.id.titleWishlist, R.id.treeItemProductsInWishlist, R.id.treeItemShareWishlist })
			assertEquals(View.GONE, a.findViewById(id).getVisibility());
		assertEquals(View.GONE, row(0).findViewById(R.id.btnAddWishlist).getVisibility());
		assertEquals(View.GONE, row(0).findViewById(R.id.btnRemWishlist).getVisibility());
	}

	@Test
	public void aCatalogueWithNoProfileOfTheUserOpensWithTheDefaults()
	{
		AppParams.getInstance().setServerUser("luigi");
		open();
		// luigi has no profile for catalogue 1, so the code sort is gone and the products show as
		// ids 1, 2, 3. The wishlist is hidden as well.
		assertEquals(Arrays.asList("Tutti i prodotti", "Sedia", "Tavolo", "Lampada"), shown());
		assertEquals(View.GONE, a.findViewById(R.id.titleWishlist).getVisibility());
	}

	@Test
	public void shareSendsTheWishlistToTheProfileAddress() throws Exception
	{
		// The quantities are set before opening, so the share uses them without any dialog.
		AppWishlist.getInstance().addProduct(product(1), 3);
		AppWishlist.getInstance().addProduct(product(2), 1);
		open();
		click(R.id.treeItemShareWishlist);
		// The started activity carries the actual send intent as its EXTRA_INTENT.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { "ordini@example.com" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("La mia wishlist", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).length() > 0);
		File csv = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// Semicolon-separated, with every field quoted and a header line first. Prices print as
		// Java doubles, so 300 becomes "300.0"; quantities follow in the wishlist order.
		assertEquals(Arrays.asList("\"code\";\"name\";\"short_description\";\"price\";\"quantity\"",
				"\"B2\";\"Sedia\";\"Sedia in legno\";\"120.5\";\"3\"", "\"A1\";\"Tavolo\";\"Tavolo\";\"300.0\";\"1\""),
				Files.readAllLines(csv.toPath()));
		// The test removes the CSV file the activity wrote.
		csv.delete();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void imageTapOpensTheDetailWhichStoresTheTypedQuantityWhenLeft() throws Exception
	{
		AppWishlist.getInstance().addProduct(product(2), 2);
		open();
		// Row 0 is Tavolo, so the detail starts with product 2, which already has quantity 2.
		row(0).findViewById(R.id.imgProduct).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		ArrayList<Products> l = (ArrayList<Products>) i.getSerializableExtra(FrmProductDetail.BUNDLE_KEY_PRODUCTS);
		l.add(product(1));	// a page hotspot passes several products
		i.putExtra(FrmProductDetail.BUNDLE_KEY_PRODUCTS, l);
		ActivityController<FrmProductDetail> c = Robolectric.buildActivity(FrmProductDetail.class, i).setup();
		FrmProductDetail d = c.get();
		TextView qta = (TextView) d.findViewById(R.id.txtQtaWl);
		WebView web = (WebView) d.findViewById(R.id.webView);
		// the thumbnails come after a short background wait
		for (long end = System.currentTimeMillis() + 20000; shadowOf(web).getLastLoadData() == null && System.currentTimeMillis() < end; Thread.sleep(20))
			idle();
		assertEquals(2, ((ViewGroup) d.findViewById(R.id.thumbContainer)).getChildCount());
		// The web view shows the first product's description, so Tavolo's text is expected.
		assertTrue(shadowOf(web).getLastLoadData().data.contains("Tavolo allungabile"));
		assertEquals("2", qta.getText().toString());
		assertFalse(d.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));	// left to the system

		qta.setText("4");	// then the other product, and back
		ViewGroup thumbs = (ViewGroup) d.findViewById(R.id.thumbContainer);
		// Switching to Sedia saves the typed 4 for Tavolo and shows Sedia's quantity of 0.
		thumbs.getChildAt(1).findViewById(R.id.thumbImage).performClick();
		assertEquals(4, AppWishlist.getInstance().getQtaOfProduct(product(2)));
		assertEquals("0", qta.getText().toString());
		thumbs.getChildAt(0).findViewById(R.id.thumbImage).performClick();
		assertEquals("4", qta.getText().toString());

		qta.setText("5");
		// Leaving the screen saves the typed quantity: 5 on the first pause. The later 0 takes
		// Tavolo out, leaving context 5 empty.
		c.pause();
		assertEquals(5, AppWishlist.getInstance().getQtaOfProduct(product(2)));
		c.resume();
		qta.setText("0");
		c.pause();
		assertEquals(0, AppWishlist.getInstance().getCount(5));
	}
}
