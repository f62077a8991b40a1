/*
 * Tests FrmCatalogsCovers, the shelves of catalogue covers, against a TestServer and a database
 * filled by a real sync through ShelvesTestSupport. open passes the shelf type as the "type"
 * extra. shelves lays the grid out at 1000x2000 so its cells exist and reads their titles, while
 * pick and press drive the options menu and dialogs as a user would. Tests that reach the server
 * wait with waitFor, and tearDown stops the server and removes the folders of ids 7 and 71 to 74.
 */
package com.belsaro.gcatalog.android.gui;

import static com.belsaro.gcatalog.android.gui.ShelvesTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsaro.android.lib.gui.widget.shelves.ShelvesView;
import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.TestServer;
import com.belsaro.gcatalog.android.app.App;
import com.belsaro.gcatalog.android.app.AppParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // covers decode
public class FrmCatalogsCoversTest
{
	/**
	 * Set only by tests that reach the server, so tearDown checks it for null.
	 */
	private TestServer server;

	@After
	public void tearDown() throws Exception
	{
		if (server != null)
			server.stop();
		cleanResources();
	}

	/**
	 * The type chooses the shelves: 0 shows every catalogue of the user, 1 leaves out those tagged
	 * GLOBAL_VIDEO, and 2 keeps only those, as shelvesOfTheUserByType checks.
	 */
	private static FrmCatalogsCovers open(int type)
	{
		return Robolectric.buildActivity(FrmCatalogsCovers.class, new Intent().putExtra("type", type)).setup().get();
	}

	private static void layout(View view)
	{
		// An exact measure followed by layout makes the view build its children now, before the
		// caller reads getChildCount.
		view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1000, 2000);
	}

	// the names on the shelves
	private static List<String> shelves(FrmCatalogsCovers covers)
	{
		View shelves = covers.findViewById(R.id.grid_shelves);
		layout(shelves);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < ((ViewGroup) shelves).getChildCount(); i++)
			names.add(((TextView) ((ViewGroup) shelves).getChildAt(i).findViewById(R.id.txtCover)).getText().toString());
		return names;
	}

	// picks the menu item with the title as a user does
	private static void pick(FrmCatalogsCovers covers, int title)
	{
		RoboMenu menu = new RoboMenu(covers);
		// Fills a RoboMenu as the activity would and selects every item whose title equals the
		// given string.
		covers.onCreateOptionsMenu((android.view.Menu) menu);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().equals(covers.getString(title)))
				covers.onOptionsItemSelected(menu.getItem(i));
	}

	// taps the dialog's button as a user does
	private static void press(int button)
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Runs the work the click posted, such as the dismissal and the listener's actions, before
		// the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// taps the group "Ambienti" open: the rows shown
	private static int openGroup(View panel, ListView tree)
	{
		// The first layout creates the rows. Clicking row 0 expands the group, and the second
		// layout shows its tags, so the count is the group plus its visible tags, e.g. 1 + 2 = 3.
		layout(panel);
		tree.performItemClick(tree.getChildAt(0), 0, 0);
		layout(panel);
		return tree.getCount();
	}

	private static String message(Dialog dialog)
	{
		// The sync dialog's text, where the outcome message appears.
		return ((TextView) dialog.findViewById(R.id.txtSync)).getText().toString();
	}

	@Test
	public void shelvesOfTheUserByType() throws Exception
	{
		// USER sees catalogues 71 to 73 through profile 1. Catalogue 74 belongs to the other
		// user's profile and never appears.
		server = startServer("secret");
		sync();
		// Type 0 shows all three, type 1 drops 72 because it is tagged GLOBAL_VIDEO, and type 2
		// keeps only 72.
		assertEquals(List.of("Cucine", "Cucine in video", "Bagni"), shelves(open(0)));
		assertEquals(List.of("Cucine", "Bagni"), shelves(open(1)));
		assertEquals(List.of("Cucine in video"), shelves(open(2)));
	}

	@Test
	public void tagNarrowsTheShelvesAndAllCataloguesResets() throws Exception
	{
		server = startServer("secret");
		sync();
		FrmCatalogsCovers covers = open(0);
		pick(covers, R.string.filtri);
		// The filter tree is inside the app's latest popup window.
		View panel = shadowOf(App.getInstance()).getLatestPopupWindow().getContentView();
		layout(panel);
		ListView tree = (ListView) panel.findViewById(R.id.treeTags);
		assertEquals(3, openGroup(panel, tree)); // Ambienti, Cucina, Bagno: GLOBAL_VIDEO is no filter
		// Row 1 is the Cucina tag, which matches 71 and 72; the subtitle names the chosen tag.
		tree.performItemClick(tree.getChildAt(1), 1, 0);
		assertEquals("Cucina", covers.getSupportActionBar().getSubtitle());
		assertEquals(List.of("Cucine", "Cucine in video"), shelves(covers));
		// This item clears both the filter and the subtitle.
		panel.findViewById(R.id.treeItemAllCatalogs).performClick();
		assertNull(covers.getSupportActionBar().getSubtitle());
		assertEquals(List.of("Cucine", "Cucine in video", "Bagni"), shelves(covers));
		assertEquals(3, openGroup(panel, tree)); // the tree offers every tag again
	}

	@Test
	public void refreshSyncsThenFetchesTheCovers() throws Exception
	{
		// With a wrong password the refresh sync fails: the toast and the dialog both report
		// msgSyncEndNoOk, and no shelf appears.
		server = startServer("wrong");
		FrmCatalogsCovers covers = open(0);
		pick(covers, R.string.refresh);
		Dialog sync = ShadowDialog.getLatestDialog();
		waitFor(() -> covers.getString(R.string.msgSyncEndNoOk).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(message(sync).startsWith(covers.getString(R.string.msgSyncEndNoOk)));
		assertTrue(shelves(covers).isEmpty());

		// With the right password the second refresh succeeds. The wait ends once more than two
		// dialogs have been shown and none is still showing.
		AppParams.getInstance().setServerPassword("secret");
		pick(covers, R.string.refresh);
		Dialog sync2 = ShadowDialog.getLatestDialog();
		waitFor(() -> ShadowDialog.getShownDialogs().size() > 2 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		assertEquals(covers.getString(R.string.msgSyncEndOk), message(sync2));
		assertEquals(3, ShadowDialog.getShownDialogs().size()); // one cover download: the failed sync is over
		// All four covers arrive, including 74's, although 74 is never shelved.
		for (int id = 1; id <= 4; id++)
			assertTrue(resource("catalogs/7" + id + "/cover_default.jpg").exists());
		assertEquals(List.of("Cucine", "Cucine in video", "Bagni"), shelves(covers));
	}

	@Test
	public void firstTapDownloadsAndOpensTheReaderLongPressRemoves() throws Exception
	{
		server = startServer("secret");
		sync();
		FrmCatalogsCovers covers = open(0);
		shelves(covers);
		ShelvesView grid = (ShelvesView) covers.findViewById(R.id.grid_shelves);
		// A catalogue that is not yet downloaded is drawn at alpha 0.2. Tapping it asks to
		// download, and the positive button starts the download.
		assertEquals(0.2f, grid.getChildAt(0).getAlpha(), 0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> shadowOf(covers).peekNextStartedActivity() != null);
		// The reader opens only after the pages, thumbnails and product preview are on disk; once
		// laid out again, the cell is drawn at full alpha.
		assertEquals(FrmCatalogFlip.class.getName(), shadowOf(covers).getNextStartedActivity().getComponent().getClassName());
		String[] files = { "catalogs/71/page_711_default.jpg", "catalogs/71/page_711_thumb.jpg", "catalogs/71/page_712_default.jpg", "catalogs/71/page_712_thumb.jpg" };
		for (String f : files)
			assertTrue(f, resource(f).exists());
		assertTrue(resource("contexts/7/product_77_preview.jpg").exists());
		shelves(covers);
		assertEquals(1f, grid.getChildAt(0).getAlpha(), 0);

		// catalogue 73, of the same context, is downloaded too: the product images stay
		resource("catalogs/73").mkdirs();
		resource("catalogs/73/page_731_default.jpg").createNewFile();
		resource("catalogs/73/page_731_thumb.jpg").createNewFile();
		// The long-click listener is called directly. Its popup's fourth child is the remove
		// action, which asks for confirmation.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		ViewGroup actions = (ViewGroup) shadowOf(App.getInstance()).getLatestPopupWindow().getContentView();
		actions.getChildAt(3).performClick(); // remove
		assertEquals(covers.getString(R.string.confirmremovecatalog), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		for (String f : files)
			assertFalse(f, resource(f).exists());
		assertTrue(resource("contexts/7/product_77_preview.jpg").exists());
	}

	@Test
	public void aRecycledCellOfACatalogueWithNoCoverShowsTheEmptyCover() throws Exception
	{
		server = startServer("secret");
		sync();
		resource("catalogs/71").mkdirs();
		// Only 71 gets a cover file, so the first cell shows a bitmap.
		Files.copy(new File("stubs/sample/files/catalogs/1/cover_default.jpg").toPath(), resource("catalogs/71/cover_default.jpg").toPath());
		FrmCatalogsCovers covers = open(0);
		shelves(covers);
		ShelvesView grid = (ShelvesView) covers.findViewById(R.id.grid_shelves);
		ImageView cover = (ImageView) grid.getChildAt(0).findViewById(R.id.imgCover);
		assertTrue(cover.getDrawable() instanceof BitmapDrawable);
		grid.getAdapter().getView(1, grid.getChildAt(0), grid);	// the cell goes to catalogue 72, with no cover
		// The empty cover is a GradientDrawable, so 71's bitmap must not remain after the cell is
		// rebound.
		assertTrue(cover.getDrawable() instanceof GradientDrawable);
	}

	@Test
	public void backAsksBeforeLeaving()
	{
		// No server or sync: only a user is needed for the shelves to open.
		AppParams.getInstance().setServerUser(USER);
		FrmCatalogsCovers covers = open(0);
		// Back does not finish at once; it shows the abbandonareapp question, and the positive
		// button finishes the activity.
		covers.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(covers.isFinishing());
		assertEquals(covers.getString(R.string.abbandonareapp), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(covers.isFinishing());
	}
}
