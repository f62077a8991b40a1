/*
 * Drives FrmCatalogFlip under Robolectric against catalogues seeded by SQL into AppDb and JPEG
 * images written under RES. setUp creates catalogue 1, with three pages, hotspots and attachments,
 * and catalogue 2, with one plain page. open builds the activity with a catalogue and distribution
 * profile 7 as extras. Helpers find the page on screen, send touches through the window's decor
 * view and map image rectangles to screen pixels, so each test acts as a user and then advances
 * the main looper until scrolls and posted work are done. Every file created is recorded in made
 * and deleted in tearDown.
 */
package com.belsaro.gcatalog.android.gui;

import static com.belsaro.gcatalog.android.dao.DAOTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.app.App;
import com.belsaro.gcatalog.android.app.AppDb;
import com.belsaro.gcatalog.android.dao.DAOFactory;
import com.belsaro.gcatalog.android.model.DistributionProfiles;
import com.belsaro.gcatalog.android.model.Products;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The page-flip reader on a catalogue written into AppDb, with generated page images in the resources folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrmCatalogFlipTest
{
	private static final File RES = new File("/data/data/com.belsaro.gcatalog.android/resources");
	// hotspot rectangles (page image pixels) of page 11: product, jump to page 13, image transition
	private static final int[][] RECTS = { { 20, 40, 100, 60 }, { 120, 200, 60, 60 }, { 20, 150, 60, 40 } };

	/**
	 * Every file handed out by file(), so tearDown deletes exactly these and the folders they
	 * leave empty.
	 */
	private final List<File> made = new ArrayList<File>();
	/**
	 * The activity from the latest open; the view helpers read from it, so open must run before
	 * any of them.
	 */
	private FrmCatalogFlip activity;

	/**
	 * Hotspot 1 is linked to product 5 through hotspots_products. Hotspot 2 jumps to page id 13,
	 * the third page. Hotspot 3 holds the image-transition attachment. Hotspot 4 has zero size and
	 * holds the looping audio. Hotspot 5, on page 13, has jump_to_home set. Catalogue 1 also has a
	 * file attachment; catalogue 2 has none.
	 */
	@Before
	public void setUp() throws Exception
	{
		sql("INSERT INTO catalogs (id, context_id, name) VALUES (1, 1, 'Cat'), (2, 1, 'Plain')",
			"INSERT INTO pages (id, catalog_id, number) VALUES (11, 1, 1), (12, 1, 2), (13, 1, 3), (21, 2, 1)",
			"INSERT INTO hotspots (id, page_id, type, shape_type, x, y, width, height, jump_to_home, jump_to_page, jump_to_id) VALUES"
				+ " (1, 11, 1, 2, 20, 40, 100, 60, 0, 0, 0), (2, 11, 5, 2, 120, 200, 60, 60, 0, 1, 13), (3, 11, 4, 2, 20, 150, 60, 40, 0, 0, 0),"
				+ " (4, 11, 2, 0, 0, 0, 0, 0, 0, 0, 0), (5, 13, 5, 1, 10, 10, 50, 50, 1, 0, 0)",
			"INSERT INTO attachments (id, attachable_type, attachable_id, typ, title, file_file_name, audio_loop) VALUES"
				+ " (10, 'Hotspot', 3, 'imagepagetransition', 'Fade', 'fade.jpg', 0), (11, 'Hotspot', 4, 'audio', 'Song', 'song.mp3', 1),"
				+ " (12, 'Catalog', 1, 'file', 'Manual', 'manual.pdf', 0)",
			"INSERT INTO products (id, context_id, code, name) VALUES (5, 1, 'P5', 'Prod')",
			"INSERT INTO hotspots_products VALUES (1, 5)",
			"INSERT INTO distribution_profiles (id, name, params) VALUES (7, 'Prof', '')");
		// Pages 11 to 13 get a 200x300 image and a 40x60 thumbnail; expected() scales the 200x300
		// size, and the first test checks it. Page 21 gets no image.
		for (int page = 11; page <= 13; page++) {
			jpg("catalogs/1/page_" + page + "_default.jpg", 200, 300);
			jpg("catalogs/1/page_" + page + "_thumb.jpg", 40, 60);
		}
		// 100x150, so the transition test can tell this image from the 200x300 page.
		jpg("attachments/10_fade_default_processed.jpg", 100, 150);
		// One byte is enough: the audio test registers the media info for this path with
		// ShadowMediaPlayer before opening.
		Files.write(file("attachments/11_song.mp3").toPath(), new byte[] { 1 });
		// These bytes are compared after the attachment reaches Downloads.
		Files.write(file("attachments/12_manual.pdf").toPath(), "%PDF".getBytes());
	}

	/**
	 * Deletes each made file and then its folders upward. File.delete returns false on a non-empty
	 * folder, which ends the loop, and the walk stops at RES's parent, so RES is the highest
	 * folder it can remove.
	 */
	@After
	public void tearDown()
	{
		// only what this test made: other tests may use the resources folder at the same time
		for (File f : made)
			for (File d = f; d != null && !d.equals(RES.getParentFile()) && d.delete(); d = d.getParentFile());
	}

	/**
	 * Creates the folders but records only the file; the folders are removed when tearDown's walk
	 * upward finds them empty.
	 */
	private File file(String path)
	{
		File f = new File(RES, path);
		f.getParentFile().mkdirs();
		made.add(f);
		return f;
	}

	/**
	 * Writes a solid w x h JPEG at quality 90. The colour depends on the size only so that images
	 * differ, e.g. 200x300 gives rgb(200, 44, 90). Only the dimensions are asserted, and every w
	 * used is at most 200.
	 */
	private void jpg(String path, int w, int h) throws Exception
	{
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(w, h % 256, 90));
		try (FileOutputStream out = new FileOutputStream(file(path))) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/**
	 * Passes the catalogue record and profile 7 under the activity's bundle keys and runs the
	 * whole lifecycle with setup(). It then idles 100 ms of looper time so work posted after the
	 * first layout, such as starting the audio, has run before any assertion.
	 */
	private FrmCatalogFlip open(int catalogId)
	{
		DAOFactory f = AppDb.getInstance().getDAOFactory();
		Intent i = new Intent(App.getInstance(), FrmCatalogFlip.class);
		i.putExtra(FrmCatalogFlip.BUNDLE_KEY_CATALOG, f.getDAOCatalogs().getRecord(catalogId));
		i.putExtra(FrmCatalogFlip.BUNDLE_KEY_PROFILE, f.getDAODistributionProfiles().getRecord(7));
		activity = Robolectric.buildActivity(FrmCatalogFlip.class, i).setup().get();
		idle(100);
		return activity;
	}

	private static void idle(long ms)
	{
		// Advances the paused main looper's clock and runs the tasks due within it, so delayed
		// posts fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private ViewPager pager()
	{
		return (ViewPager) activity.findViewById(R.id.pager);
	}

	/** the page the pager shows */
	private ViewGroup shownPage()
	{
		// ViewPager keeps its pages side by side and scrolls, so the shown page is the child whose
		// left edge equals scrollX. For example, with 320-pixel pages, no margin and item 2
		// current, scrollX is 640. Returns null when no child is aligned.
		ViewPager pager = pager();
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return (ViewGroup) pager.getChildAt(i);
		return null;
	}

	/** a user's touch from (x, y) to (x + dx, y) in window coordinates; dx 0 is a tap */
	private void touch(float x, float y, float dx)
	{
		// Events enter at the decor view, so the pager can intercept a swipe as it would on a
		// device.
		View decor = activity.getWindow().getDecorView();
		// All events share the down time t; moves are 10 ms apart and the up comes at t + 120.
		long t = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A swipe is ten equal moves. For example, x 280 and dx -240 give moves at 256, 232, … 40,
		// and the up at 40. A tap, with dx 0, sends only down and up.
		for (int step = 1; step <= 10 && dx != 0; step++)
			decor.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x + dx * step / 10, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y, 0));
		// the frames that draw the pager while it scrolls to its page (Robolectric draws none)
		for (int frame = 0; frame < 50; frame++) {
			// Fifty 20 ms frames, one second in all: each advances the clock, and computeScroll
			// steps the pager's scroller, so the pager has settled on its page before the test
			// reads it.
			idle(20);
			pager().computeScroll();
		}
	}

	/**
	 * Touches the centre of v in window coordinates, where a user would see it.
	 */
	private void tap(View v)
	{
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		touch(xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f, 0);
	}

	/** the hotspot view of page 11 over rectangle RECTS[n] */
	private View hotspot(int n)
	{
		// Matches panel children by their position and size string. It returns null when none
		// matches, and tap then throws on the null view.
		ViewGroup panel = (ViewGroup) shownPage().findViewById(R.id.hotspotPanel);
		for (int i = 0; i < panel.getChildCount(); i++)
			if (bounds(panel.getChildAt(i)).equals(expected(RECTS[n]))) return panel.getChildAt(i);
		return null;
	}

	private static String bounds(View v)
	{
		// Position inside the panel plus size, e.g. "35,63 157x94", compared as text with
		// expected().
		return v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight();
	}

	/** where a rectangle of the 200x300 page image falls on the 320x470 screen (fitCenter) */
	private static String expected(int[] r)
	{
		// The 300-pixel image height fills the 470-pixel height, so s ≈ 1.567, the image is about
		// 313.3 wide and is centred with dx ≈ 3.33, and the top offset is zero. RECTS[0] (20, 40,
		// 100, 60) gives round(3.33 + 31.33) = 35, round(62.67) = 63, 157 and 94, so "35,63
		// 157x94".
		float s = 470f / 300, dx = (320 - 200 * s) / 2;
		return Math.round(dx + r[0] * s) + "," + Math.round(r[1] * s) + " " + Math.round(r[2] * s) + "x" + Math.round(r[3] * s);
	}

	@Test
	public void opensOnPageOneWithItsImageAndHotspotsOverTheirRectangles()
	{
		open(1);
		// Item 0 is the page with number 1.
		assertEquals(0, pager().getCurrentItem());
		Drawable page = ((ImageView) shownPage().findViewById(R.id.imgPage)).getDrawable();
		// The intrinsic size is that of the 200x300 JPEG, so the full page image is shown, not the
		// 40x60 thumbnail.
		assertEquals(200, page.getIntrinsicWidth());
		assertEquals(300, page.getIntrinsicHeight());
		ViewGroup panel = (ViewGroup) shownPage().findViewById(R.id.hotspotPanel);
		// Exactly the three RECTS positions must appear: zero-sized hotspot 4 would give "3,0
		// 0x0", so it must add no child.
		Set<String> shown = new HashSet<String>(), wanted = new HashSet<String>();
		for (int i = 0; i < panel.getChildCount(); i++) shown.add(bounds(panel.getChildAt(i)));
		for (int[] r : RECTS) wanted.add(expected(r));
		assertEquals(wanted, shown);
	}

	@Test
	public void pageTapShowsThumbsAndThumbnailTapMovesPager()
	{
		open(1);
		// A tap on the page shows the thumbnail strip and the action bar. Thumbnail child 2 maps
		// to pager item 2, and choosing it hides the strip again.
		View thumbs = activity.findViewById(R.id.pagesThumbs);
		tap(shownPage().findViewById(R.id.imgPage));
		assertEquals(View.VISIBLE, thumbs.getVisibility());
		assertTrue(activity.getSupportActionBar().isShowing());
		tap(((ViewGroup) thumbs).getChildAt(2));
		assertEquals(2, pager().getCurrentItem());
		assertEquals(View.GONE, thumbs.getVisibility());
	}

	@Test
	public void productHotspotStartsProductDetailWithItsProducts()
	{
		open(1);
		// RECTS[0] is hotspot 1. The started intent carries its linked products and the profile
		// that open passed.
		tap(hotspot(0));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(FrmProductDetail.class.getName(), started.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		ArrayList<Products> products = (ArrayList<Products>) started.getSerializableExtra(FrmProductDetail.BUNDLE_KEY_PRODUCTS);
		assertEquals(1, products.size());
		assertEquals("P5", products.get(0).getCode());
		assertEquals(7, ((DistributionProfiles) started.getSerializableExtra(FrmProductDetail.BUNDLE_KEY_PROFILE)).getId());
	}

	@Test
	public void jumpHotspotsMoveToTheirPageAndHome()
	{
		open(1);
		// Hotspot 2 jumps to page id 13, which is item 2. That page's only hotspot, 5, has
		// jump_to_home set and goes back to item 0.
		tap(hotspot(1));
		assertEquals(2, pager().getCurrentItem());
		tap(((ViewGroup) shownPage().findViewById(R.id.hotspotPanel)).getChildAt(0));
		assertEquals(0, pager().getCurrentItem());
	}

	@Test
	public void imageTransitionHotspotShowsItsProcessedImage()
	{
		open(1);
		// imgPage1 is an overlay that stays GONE until the transition hotspot is tapped; then it
		// shows the 100x150 processed attachment.
		ImageView over = (ImageView) shownPage().findViewById(R.id.imgPage1);
		assertEquals(View.GONE, over.getVisibility());
		tap(hotspot(2));
		assertEquals(View.VISIBLE, over.getVisibility());
		assertEquals(100, over.getDrawable().getIntrinsicWidth());
		assertEquals(150, over.getDrawable().getIntrinsicHeight());
	}

	@Test
	public void audioPlaysWhileItsPageShowsAndStopsAfterSwipe()
	{
		// The create listener collects every MediaPlayer made. The media info must be registered
		// before open so that preparing this path gives a 60 s duration with no preparation delay.
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(RES, "attachments/11_song.mp3").getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		open(1);
		MediaPlayer audio = null;
		// The audio player is the one given a data source; any other player has none.
		for (MediaPlayer p : players)
			if (shadowOf(p).getDataSource() != null) audio = p;
		assertNotNull(audio);
		// Attachment 11's audio_loop of 1 appears as isLooping.
		assertTrue(audio.isPlaying());
		assertTrue(audio.isLooping());
		// A leftward swipe of 240 pixels at mid-height moves to item 1, and leaving page 11 must
		// stop its audio.
		touch(280, 235, -240);
		assertEquals(1, pager().getCurrentItem());
		assertFalse(audio.isPlaying());
	}

	@Test
	public void attachmentItemOnlyWithFileAttachmentsAndOpensThePdf() throws Exception
	{
		// Catalogue 2 has no attachments, so its menu lacks the item. open(1) then replaces
		// activity with a catalogue that has the PDF.
		String title = App.getInstance().getString(R.string.attachment);
		RoboMenu plain = new RoboMenu(open(2));
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, plain);
		assertNull(plain.findMenuItem(title));

		RoboMenu menu = new RoboMenu(open(1));
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		MenuItem item = menu.findMenuItem(title);
		assertNotNull(item);
		// Selecting the item shows a popup list of attachments. Clicking row 0 writes the PDF to
		// Downloads as attachment.pdf and starts ACTION_VIEW on it with the PDF type.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		idle(100);
		ListView list = (ListView) shadowOf(App.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.listAttachments);
		shadowOf(list).performItemClick(0);
		idle(100);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "attachment.pdf");
		assertEquals(pdf.getPath(), view.getData().getPath());
		assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath())));
	}
}
