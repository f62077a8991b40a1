/*
 * Robolectric tests of the push-message path. deliver mirrors what the system does: it broadcasts
 * a messaging intent, checks that the receiver started GCMIntentService, runs that service with
 * the captured intent, and waits until the service stops itself. The tests then check the stored
 * registration id and its registration on the server, posted notifications, AppParams flags, "GCM"
 * broadcasts, the cover badge and the refresh icon of FrmCatalogsCovers. openCovers seeds one
 * catalog for user mario and builds the covers screen and its menu.
 */
package com.belsaro.gcatalog.android.gcm;

import static com.belsaro.gcatalog.android.dao.DAOTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import com.belsaro.android.lib.gui.widget.shelves.ShelvesView;
import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.TestServer;
import com.belsaro.gcatalog.android.app.App;
import com.belsaro.gcatalog.android.app.AppGlobalConstant;
import com.belsaro.gcatalog.android.app.AppParams;
import com.belsaro.gcatalog.android.gui.FrmCatalogsCovers;
import com.belsaro.gcatalog.android.gui.FrmStartSplash;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class GCMIntentServiceTest
{
	private final App app = (App) RuntimeEnvironment.getApplication();
	/**
	 * Filled by openCovers, because the menu is built by hand there and read later by the
	 * refresh-icon test.
	 */
	private RoboMenu menu;

	/** As the host does: a broadcast to the stand-in receiver, then the service it starts, until it stops itself */
	private void deliver(String action, String... extras) throws Exception
	{
		// For example, "RECEIVE" becomes the action "com.google.android.c2dm.intent.RECEIVE".
		// Extras are read as key, value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException.
		Intent intent = new Intent("com.google.android.c2dm.intent." + action).addCategory(app.getPackageName());
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		// Clearing first makes getNextStartedService return the service that this broadcast
		// started.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(intent);
		// Runs the receiver, whose delivery is queued on the main looper.
		idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// Robolectric records a started service but does not run it, so it is built here with the
		// captured intent and given onCreate and one onStartCommand.
		ShadowService service = shadowOf(Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1).get());
		// The service's work runs off the test thread; completion is judged by stopSelf.
		assertTrue(waitFor(service::isStoppedBySelf));
		// Delivers whatever the service posted to the main thread, such as broadcasts to the open
		// covers screen.
		idle();
	}

	/** Up to 20 s for the service's or the Sync's thread */
	private static boolean waitFor(BooleanSupplier done) throws InterruptedException
	{
		// At most 200 rounds of 100 ms. The final check after the loop lets a result that arrived
		// during the last sleep still count.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) Thread.sleep(100);
		return done.getAsBoolean();
	}

	@After
	public void removeResourcesFolder()
	{
		// File.delete removes only an empty folder, so a folder that still has content stays.
		new File(AppGlobalConstant.LOCAL_RESOURCE_ROOT_FOLDER).delete();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private FrmCatalogsCovers openCovers()
	{
		AppParams.getInstance().setServerUser("mario");
		// Profile 7 has empty params, so the covers screen uses default profile values.
		sql("INSERT INTO catalogs (id, context_id, name, active) VALUES (1, 5, 'Uno', 1)",
			"INSERT INTO catalogs_distribution_profiles VALUES (1, 7)",
			"INSERT INTO distribution_profiles (id, params) VALUES (7, '')",
			"INSERT INTO distribution_profiles_syncusers VALUES (7, 'mario')");
		// setup runs the activity through create, start and resume. The options menu is not
		// created by that, so it is filled into a RoboMenu by hand.
		FrmCatalogsCovers covers = Robolectric.buildActivity(FrmCatalogsCovers.class).setup().get();
		menu = new RoboMenu(covers);
		covers.onCreateOptionsMenu(menu);
		idle();
		return covers;
	}

	private boolean broadcastsGcm(boolean refreshData)
	{
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (i.getAction().equals("GCM") && i.getBooleanExtra("refreshData", !refreshData) == refreshData) return true;
		return false;
	}

	private NotificationManager notifications()
	{
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void registrationIdStoredAndRegisteredOnTheServer() throws Exception
	{
		// The server gets user mario with password pw and no tables.
		TestServer server = new TestServer("[{\"user\":\"mario\",\"pwd\":\"pw\"}]", "{}").start();
		try {
			AppParams p = AppParams.getInstance();
			p.setServerUrl(TestServer.URL);
			p.setServerUser("mario");
			p.setServerPassword("pw");
			deliver("REGISTRATION", "registration_id", "reg-42");
			assertEquals("reg-42", p.getCmRegisterId());
			// The "cmregistered" flag is written only after the server registration, which happens
			// off the test thread, so it is polled.
			assertTrue(waitFor(() -> "1".equals(app.getSharedPreferences("appparams", 0).getString("cmregistered", ""))));
			assertEquals("reg-42", server.getRegId("mario"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void messageForACatalogueNotifiesAndMarksItsCover() throws Exception
	{
		FrmCatalogsCovers covers = openCovers();
		ShelvesView shelves = (ShelvesView) covers.findViewById(R.id.grid_shelves);
		assertEquals(View.GONE, shelves.getChildAt(0).findViewById(R.id.imgNotification).getVisibility());

		// Makes ActivityManager report FrmCatalogsCovers as the top activity of the only running
		// task.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, FrmCatalogsCovers.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		deliver("RECEIVE", "catalog_id", "1", "title", "Nuovo listino");

		Notification n = shadowOf(notifications()).getNotification(0);
		assertNotNull(n);
		assertEquals(R.drawable.small_icon, n.getSmallIcon().getResId());
		assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle());
		assertEquals("Nuovo listino", shadowOf(n).getContentText());
		// A message for a catalog opens FrmCatalogsCovers; the general message in the next test
		// opens FrmStartSplash instead.
		assertEquals(FrmCatalogsCovers.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(AppParams.getInstance().isNotifiedCatalog(1));
		assertTrue(broadcastsGcm(true));
		// The badge of cover 0 turns visible without reopening the screen, together with the GCM
		// broadcast that has refreshData true.
		assertEquals(View.VISIBLE, shelves.getChildAt(0).findViewById(R.id.imgNotification).getVisibility());
	}

	@Test
	public void generalMessageChangesTheRefreshIcon() throws Exception
	{
		openCovers();
		// The refresh action is the third menu item, index 2.
		MenuItem refresh = menu.getItem(2);
		assertEquals(app.getString(R.string.refresh), refresh.getTitle());
		assertEquals(R.drawable.ab_sync, shadowOf(refresh.getIcon()).getCreatedFromResId());
		deliver("RECEIVE", "title", "Novita");
		assertTrue(AppParams.getInstance().isGeneralNotify());
		assertEquals(R.drawable.ab_sync_notification, shadowOf(refresh.getIcon()).getCreatedFromResId());
		// A general message broadcasts GCM with refreshData false, since there is no catalog to
		// refresh.
		assertTrue(broadcastsGcm(false));
		Notification n = shadowOf(notifications()).getNotification(0);
		assertEquals(FrmStartSplash.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void messageForAnUnknownCatalogueDoesNothing() throws Exception
	{
		// No catalog rows are seeded here, so catalog 99 is unknown. The message leaves no
		// notification, no flag and no broadcast of either kind.
		deliver("RECEIVE", "catalog_id", "99", "title", "Altro");
		assertEquals(0, shadowOf(notifications()).size());
		assertFalse(AppParams.getInstance().isNotifiedCatalog(99));
		assertFalse(broadcastsGcm(false) || broadcastsGcm(true));
	}
}
