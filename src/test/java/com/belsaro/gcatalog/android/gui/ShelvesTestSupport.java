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
import java.util.function.BooleanSupplier;

/**
 * Test support of the shelves: a catalog server where the user mario sees catalogues 1 (kitchens),
 * 2 (kitchens, GLOBAL_VIDEO) and 3 (bathrooms) of context 1, and luigi catalogue 4; AppParams
 * behind the activation check; bounded waits.
 */
class ShelvesTestSupport
{
	static final String USER = "mario";

	private static final String TABLES = "{"
			+ "\"companies\":[{\"id\":1,\"name\":\"Belsaro Arredi\"}],"
			+ "\"contexts\":[{\"id\":1,\"company_id\":1,\"name\":\"Casa\"}],"
			+ "\"catalogs\":[" + catalog(1, "Cucine") + "," + catalog(2, "Cucine in video") + "," + catalog(3, "Bagni") + "," + catalog(4, "Uffici") + "],"
			+ "\"pages\":[{\"id\":11,\"catalog_id\":1,\"number\":1,\"image_file_name\":\"p1.jpg\",\"updated_at\":\"2024-01-01 10:00:00\"},"
			+ "{\"id\":12,\"catalog_id\":1,\"number\":2,\"image_file_name\":\"p2.jpg\",\"updated_at\":\"2024-01-01 10:00:00\"}],"
			+ "\"products\":[{\"id\":7,\"context_id\":1,\"code\":\"K1\",\"name\":\"Cucina Uno\",\"updated_at\":\"2024-01-01 10:00:00\"}],"
			+ "\"distribution_profiles\":[{\"id\":1,\"name\":\"Rivenditori\",\"params\":\"enableviewcatalogname|1\\nproductlistsortfield|code\"},{\"id\":2,\"name\":\"Altri\",\"params\":\"\"}],"
			+ "\"catalogs_distribution_profiles\":[{\"catalog_id\":1,\"distribution_profile_id\":1},{\"catalog_id\":2,\"distribution_profile_id\":1},"
			+ "{\"catalog_id\":3,\"distribution_profile_id\":1},{\"catalog_id\":4,\"distribution_profile_id\":2}],"
			+ "\"distribution_profiles_syncusers\":[{\"distribution_profile_id\":1,\"username\":\"mario\"},{\"distribution_profile_id\":2,\"username\":\"luigi\"}],"
			+ "\"cat_tag_groups\":[{\"id\":1,\"catalog_id\":1,\"tags\":\"|cucina|\"},{\"id\":2,\"catalog_id\":2,\"tags\":\"|cucina|GLOBAL_VIDEO|\"},{\"id\":3,\"catalog_id\":3,\"tags\":\"|bagno|\"}],"
			+ "\"tag_groups\":[{\"id\":1,\"description\":\"Ambienti\"}],"
			+ "\"tags\":[{\"id\":1,\"tag_group_id\":1,\"name\":\"cucina\",\"description\":\"Cucina\"},{\"id\":2,\"tag_group_id\":1,\"name\":\"bagno\",\"description\":\"Bagno\"},"
			+ "{\"id\":3,\"tag_group_id\":1,\"name\":\"GLOBAL_VIDEO\",\"description\":\"Video\"}]}";

	private static String catalog(int id, String name)
	{
		return "{\"id\":" + id + ",\"context_id\":1,\"name\":\"" + name + "\",\"description\":\"" + name + "\",\"active\":1,\"cover_updated_at\":\"2024-01-01 10:00:00\"}";
	}

	/**
	 * The server with covers, the pages of catalogue 1 and the product image; AppParams point to it
	 * with the user and the given password.
	 */
	static TestServer startServer(String password) throws Exception
	{
		TestServer server = new TestServer("[{\"user\":\"mario\",\"pwd\":\"secret\"},{\"user\":\"luigi\",\"pwd\":\"secret\"}]", TABLES);
		for (String f : new String[] { "catalogs/1/cover_default.jpg", "catalogs/2/cover_default.jpg", "catalogs/3/cover_default.jpg", "catalogs/4/cover_default.jpg",
				"catalogs/1/page_11_default.jpg", "catalogs/1/page_11_thumb.jpg", "catalogs/1/page_12_default.jpg", "catalogs/1/page_12_thumb.jpg",
				"contexts/1/product_7_original.jpg", "contexts/1/product_7_preview.jpg" })
			server.putFile(f, f.getBytes());
		AppParams p = AppParams.getInstance();
		p.setServerUrl(TestServer.URL);
		p.setServerUser(USER);
		p.setServerPassword(password);
		return server.start();
	}

	/**
	 * Fills the database as a sync does.
	 */
	static void sync()
	{
		final boolean[] end = new boolean[1];
		AppSyncProcess.getInstance().addSyncProcessListener(new SyncProcessListener() {
			public void onSyncProcessStartSync() {}
			public void onSyncProcessEndSync(boolean result) { end[0] = true; }
			public void onSyncProcessEndLogin(boolean result) {}
			public void onSyncProcessShowMessage(String msg) {}
			public void onSyncProcessEndRegister(boolean result) {}
		});
		AppSyncProcess.getInstance().startSync(App.getInstance());
		waitFor(() -> end[0]);
	}

	static File resource(String path)
	{
		return new File(AppGlobalConstant.LOCAL_RESOURCE_ROOT_FOLDER, path);
	}

	/**
	 * Idles the main looper until the condition holds, for up to 20 s.
	 */
	static void waitFor(BooleanSupplier condition)
	{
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
		TestServer.delete(new File(AppGlobalConstant.LOCAL_RESOURCE_ROOT_FOLDER));
	}
}
