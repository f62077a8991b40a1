/*
 * Shared set-up for the shelves and splash tests. TABLES is the JSON the TestServer serves to a
 * sync. startServer registers two accounts, serves one sample JPEG under every cover, page and
 * product path, and points AppParams at the server. sync runs AppSyncProcess until it ends, and
 * waitFor drives the main looper while background work proceeds. All ids are 7 or 71 to 77, so
 * cleanResources removes just those folders.
 */
package com.belsaro.gcatalog.android.gui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belsaro.gcatalog.android.TestServer;
import com.belsaro.gcatalog.android.app.App;
import com.belsaro.gcatalog.android.app.AppGlobalConstant;
import com.belsaro.gcatalog.android.app.AppParams;
import com.belsaro.gcatalog.android.app.AppSyncProcess;
import com.belsaro.gcatalog.android.sync.SyncProcessListener;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Test support of the shelves: a catalog server where the user mario sees catalogues 71 (kitchens),
 * 72 (kitchens, GLOBAL_VIDEO) and 73 (bathrooms) of context 7, and luigi catalogue 74; AppParams
 * behind the activation check; bounded waits.
 */
class ShelvesTestSupport
{
	/**
	 * The first account in startServer's list, whose distribution profile 1 reaches catalogues 71
	 * to 73.
	 */
	static final String USER = "mario";

	// ids of their own: other tests share the resources folder
	private static final String TABLES = "{"
			+ "\"companies\":[{\"id\":7,\"name\":\"Belsaro Arredi\"}],"
			+ "\"contexts\":[{\"id\":7,\"company_id\":7,\"name\":\"Casa\"}],"
			+ "\"catalogs\":[" + catalog(71, "Cucine") + "," + catalog(72, "Cucine in video") + "," + catalog(73, "Bagni") + "," + catalog(74, "Uffici") + "],"
			+ "\"pages\":[" + page(711) + "," + page(712) + "],"
			+ "\"products\":[{\"id\":77,\"context_id\":7,\"code\":\"K1\",\"name\":\"Cucina Uno\",\"updated_at\":\"2024-01-01 10:00:00\"}],"
			+ "\"distribution_profiles\":[{\"id\":1,\"name\":\"Rivenditori\",\"params\":\"enableviewcatalogname|1\\nproductlistsortfield|code\"},{\"id\":2,\"name\":\"Altri\",\"params\":\"\"}],"
			+ "\"catalogs_distribution_profiles\":[{\"catalog_id\":71,\"distribution_profile_id\":1},{\"catalog_id\":72,\"distribution_profile_id\":1},"
			+ "{\"catalog_id\":73,\"distribution_profile_id\":1},{\"catalog_id\":74,\"distribution_profile_id\":2}],"
			+ "\"distribution_profiles_syncusers\":[{\"distribution_profile_id\":1,\"username\":\"mario\"},{\"distribution_profile_id\":2,\"username\":\"luigi\"}],"
			+ "\"cat_tag_groups\":[{\"id\":1,\"catalog_id\":71,\"tags\":\"|cucina|\"},{\"id\":2,\"catalog_id\":72,\"tags\":\"|cucina|GLOBAL_VIDEO|\"},{\"id\":3,\"catalog_id\":73,\"tags\":\"|bagno|\"}],"
			+ "\"tag_groups\":[{\"id\":1,\"description\":\"Ambienti\"}],"
			+ "\"tags\":[{\"id\":1,\"tag_group_id\":1,\"name\":\"cucina\",\"description\":\"Cucina\"},{\"id\":2,\"tag_group_id\":1,\"name\":\"bagno\",\"description\":\"Bagno\"},"
			+ "{\"id\":3,\"tag_group_id\":1,\"name\":\"GLOBAL_VIDEO\",\"description\":\"Video\"}]}";

	/**
	 * Every catalogue is active, belongs to context 7 and uses its name as its description.
	 */
	private static String catalog(int id, String name)
	{
		return "{\"id\":" + id + ",\"context_id\":7,\"name\":\"" + name + "\",\"description\":\"" + name + "\",\"active\":1,\"cover_updated_at\":\"2024-01-01 10:00:00\"}";
	}

	private static String page(int id)
	{
		// Every page belongs to catalogue 71, and the number is id - 710, so 711 is page 1 and 712
		// is page 2.
		return "{\"id\":" + id + ",\"catalog_id\":71,\"number\":" + (id - 710) + ",\"image_file_name\":\"p.jpg\",\"updated_at\":\"2024-01-01 10:00:00\"}";
	}

	/**
	 * The server with covers, the pages of catalogue 71 and the product images (the sample's JPEG); AppParams point to it
	 * with the user and the given password.
	 */
	static TestServer startServer(String password) throws Exception
	{
		// The first argument lists the two accounts, both with the same password, and the second
		// is the data served to a sync.
		TestServer server = new TestServer("[{\"user\":\"mario\",\"pwd\":\"secret\"},{\"user\":\"luigi\",\"pwd\":\"secret\"}]", TABLES);
		// Every served file has the same bytes, the sample cover read from the stubs folder
		// relative to the working directory.
		byte[] jpeg = Files.readAllBytes(new File("stubs/sample/files/catalogs/1/cover_default.jpg").toPath());
		for (String f : new String[] { "catalogs/71/cover_default.jpg", "catalogs/72/cover_default.jpg", "catalogs/73/cover_default.jpg", "catalogs/74/cover_default.jpg",
				"catalogs/71/page_711_default.jpg", "catalogs/71/page_711_thumb.jpg", "catalogs/71/page_712_default.jpg", "catalogs/71/page_712_thumb.jpg",
				"contexts/7/product_77_original.jpg", "contexts/7/product_77_preview.jpg" })
			server.putFile(f, jpeg);
		// The password decides whether the login succeeds; refreshSyncsThenFetchesTheCovers starts
		// with a wrong one.
		AppParams p = AppParams.getInstance();
		p.setServerUrl(TestServer.URL);
		p.setServerUser(USER);
		p.setServerPassword(password);
		// Callers keep what start() returns and stop it in tearDown.
		return server.start();
	}

	/**
	 * Fills the database as a sync does.
	 */
	static void sync()
	{
		// A one-element array lets the anonymous listener set a flag the method can read. The flag
		// is set whatever the result, so a failed sync also ends the wait.
		final boolean[] end = new boolean[1];
		AppSyncProcess.getInstance().addSyncProcessListener(new SyncProcessListener() {
			public void onSyncProcessStartSync() {}
			public void onSyncProcessEndSync(boolean result) { end[0] = true; }
			public void onSyncProcessEndLogin(boolean result) {}
			public void onSyncProcessShowMessage(String msg) {}
			public void onSyncProcessEndRegister(boolean result) {}
		});
		// The end callback has to be delivered before waitFor returns; waitFor idles the main
		// looper, so work posted there runs.
		AppSyncProcess.getInstance().startSync(App.getInstance());
		waitFor(() -> end[0]);
	}

	static File resource(String path)
	{
		// Under the app's local resource root, the folder the activities read from and write to.
		return new File(AppGlobalConstant.LOCAL_RESOURCE_ROOT_FOLDER, path);
	}

	/**
	 * Idles the main looper until the condition holds, for up to 20 s.
	 */
	static void waitFor(BooleanSupplier condition)
	{
		// The deadline is wall-clock time. Each round idles the main looper and checks the
		// condition; while the condition is false, it fails with "timed out" after 20 s, otherwise
		// it sleeps 50 ms so background threads can progress.
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void cleanResources()
	{
		for (String f : new String[] { "catalogs/71", "catalogs/72", "catalogs/73", "catalogs/74", "contexts/7", "companies/7" })
		{
			// After the folder is deleted, its parent goes only if empty, because File.delete
			// returns false on a folder that still holds other tests' files.
			TestServer.delete(resource(f));
			resource(f).getParentFile().delete(); // the folder above too, once empty
		}
	}
}
