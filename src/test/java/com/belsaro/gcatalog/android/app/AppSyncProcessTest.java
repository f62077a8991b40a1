/*
 * Robolectric tests of AppSyncProcess against a real server process holding one user u1 (with an
 * app update) and one catalog of two pages. Each test points AppParams at that server, starts a
 * sync, login or messaging registration, and waits on a Recorder listener until an end callback
 * sets its result. The sync test also stops the server part-way to check the connection-error
 * path, and it checks that local data stays in the app database.
 */
package com.belsaro.gcatalog.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.TestServer;
import com.belsaro.gcatalog.android.sync.SyncProcessListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class AppSyncProcessTest
{
	/**
	 * update_app and app_url make the server report that the app needs updating; the first sync
	 * checks both through getUpdateAppInfo.
	 */
	private static final String USERS = "[{\"user\":\"u1\",\"pwd\":\"p1\",\"update_app\":true,\"app_url\":\"http://127.0.0.1/files/app.apk\"}]";
	/**
	 * Catalog 7 has two pages, which is why the sync is expected to report the load message
	 * followed by " pages 2".
	 */
	private static final String TABLES = "{\"catalogs\":[{\"id\":7,\"context_id\":1,\"name\":\"Cat 7\",\"active\":1,\"cover_updated_at\":\"2024-01-02 03:04:05\"}],"
			+ "\"pages\":[{\"id\":1,\"catalog_id\":7,\"number\":1},{\"id\":2,\"catalog_id\":7,\"number\":2}]}";

	private TestServer server;
	private App app;

	/** What the listener heard; end holds the result once the operation ended. */
	private static class Recorder implements SyncProcessListener
	{
		/**
		 * Vector is synchronized and end is volatile, so values written by a callback on another
		 * thread are seen by the polling loop.
		 */
		final List<String> messages = new Vector<String>();
		volatile Boolean end;
		public void onSyncProcessStartSync() {}
		public void onSyncProcessEndSync(boolean success) { end = success; }
		public void onSyncProcessEndLogin(boolean success) { end = success; }
		public void onSyncProcessShowMessage(String message) { messages.add(message); }
		public void onSyncProcessEndRegister(boolean success) { end = success; }

		/**
		 * Polls up to 400 times at 50 ms, about 20 s. Each round runs pending main-looper tasks so
		 * that callbacks posted there are delivered. If end is still null after the loop, it
		 * returns anyway, and the caller's assertion fails on that null.
		 */
		Recorder await() throws Exception
		{
			for (int i = 0; i < 400 && end == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			return this;
		}
	}

	@Before
	public void setUp() throws Exception
	{
		app = App.getInstance();
		server = new TestServer(USERS, TABLES);
		server.start();
		// The user and password set here match the single entry in USERS; the sync test changes
		// the password later to get the login-error path.
		AppParams.getInstance().setServerUrl(TestServer.URL);
		AppParams.getInstance().setServerUser("u1");
		AppParams.getInstance().setServerPassword("p1");
	}

	@After
	public void tearDown() throws Exception
	{
		server.stop();
	}

	/**
	 * A new Recorder for every operation keeps an earlier result from ending await at once.
	 */
	private Recorder sync()
	{
		Recorder r = new Recorder();
		AppSyncProcess.getInstance().startSync(app);
		AppSyncProcess.getInstance().addSyncProcessListener(r);
		return r;
	}

	@Test
	public void syncLandsTablesThenWrongPasswordAndNoServerKeepThem() throws Exception
	{
		Recorder r = sync().await();
		assertEquals(Boolean.TRUE, r.end);
		assertEquals(app.getString(R.string.msgSyncEndOk), r.messages.get(r.messages.size() - 1));
		assertTrue(r.messages.contains(app.getString(R.string.msgSyncLoadData) + " pages 2"));
		assertEquals("Cat 7", AppDb.getInstance().getDAOFactory().getDAOCatalogs().getRecord(7).getName());
		assertEquals(2, AppDb.getInstance().getDAOFactory().getDAOPages().getPagesOfCatalog(7).size());
		// 36 characters is the length of a UUID in its standard hyphenated text form.
		assertEquals(36, AppParams.getInstance().getSyncUuid().length());
		assertTrue(app.getUpdateAppInfo().isUpdateRequired());
		assertEquals("http://127.0.0.1/files/app.apk", app.getUpdateAppInfo().getDownloadUrl());

		// With a wrong password, the same sync must end with FALSE and report the login-error
		// message.
		AppParams.getInstance().setServerPassword("wrong");
		r = sync().await();
		assertEquals(Boolean.FALSE, r.end);
		assertTrue(r.messages.contains(app.getString(R.string.msgSyncLoginError)));

		// With the server stopped, sync reports a connection error. The tearDown call to stop is
		// then a second stop, which is harmless.
		server.stop();
		r = sync().await();
		assertEquals(Boolean.FALSE, r.end);
		assertTrue(r.messages.contains(app.getString(R.string.msgSyncConnectError)));
		// Catalog 7 is still readable after two failed syncs, so a failed sync leaves the landed
		// tables in place.
		assertEquals("Cat 7", AppDb.getInstance().getDAOFactory().getDAOCatalogs().getRecord(7).getName());
	}

	@Test
	public void loginChecksTheCredentialsOnTheServer() throws Exception
	{
		Recorder r = new Recorder();
		AppSyncProcess.getInstance().addSyncProcessListener(r);
		AppSyncProcess.getInstance().startLogin();
		assertEquals(Boolean.TRUE, r.await().end);

		AppParams.getInstance().setServerPassword("wrong");
		// Clearing end makes await wait for the second login instead of returning the first
		// login's TRUE.
		r.end = null;
		AppSyncProcess.getInstance().startLogin();
		assertEquals(Boolean.FALSE, r.await().end);
	}

	@Test
	public void cmRegisterRecordsTheRegIdOnTheServer() throws Exception
	{
		AppParams.getInstance().setCmRegisterId("REG-1");
		Recorder r = new Recorder();
		AppSyncProcess.getInstance().startCmRegister(app);
		AppSyncProcess.getInstance().addSyncProcessListener(r);
		assertEquals(Boolean.TRUE, r.await().end);
		// The server records the registration id in regids.properties under the user name.
		assertEquals("REG-1", server.getRegId("u1"));
	}

	@Test
	public void appStartedWithARegistrationIdRegistersIt() throws Exception
	{
		AppParams.getInstance().setCmRegisterId("REG-2");
		// Puts the registration id in the messaging library's own preferences before onCreate,
		// which is expected to register it on the server without any sync being started.
		app.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit().putString("regId", "REG-2").commit();
		app.onCreate();
		// No looper idling happens here, so the registration must finish off the test thread. Both
		// the server file and the "cmregistered" flag are polled, for up to 20 s and 5 s.
		for (int i = 0; i < 400 && server.getRegId("u1") == null; i++)
			Thread.sleep(50);
		assertEquals("REG-2", server.getRegId("u1"));
		for (int i = 0; i < 100 && !"1".equals(prefs().getString("cmregistered", "")); i++)
			Thread.sleep(50);
		assertEquals("1", prefs().getString("cmregistered", ""));
	}

	private android.content.SharedPreferences prefs()
	{
		// "appparams" is the preferences file in which AppParams keeps the "cmregistered" flag.
		return app.getSharedPreferences("appparams", Context.MODE_PRIVATE);
	}
}
