/*
 * Tests FrmStartSplash, the launch screen that starts FrmCatalogsCovers with a "type" extra and
 * then finishes. With no video catalogue in the database, the video label stays INVISIBLE and the
 * splash opens type 0 by itself. After a sync that brings a catalogue tagged GLOBAL_VIDEO, the
 * label shows, and tapping the video or catalogue label opens type 2 or type 1. openedOnly waits
 * past the splash's own timed opening to make sure the label's opening was the only one.
 */
package com.belsaro.gcatalog.android.gui;

import static com.belsaro.gcatalog.android.gui.ShelvesTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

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

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class FrmStartSplashTest
{
	private TestServer server;

	@After
	public void tearDown() throws Exception
	{
		if (server != null)
			server.stop();
		cleanResources();
	}

	private static FrmStartSplash open()
	{
		return Robolectric.buildActivity(FrmStartSplash.class).setup().get();
	}

	// the shelves the splash opened, with their type
	private static int opened(FrmStartSplash splash)
	{
		// Takes the started intent off the queue. isFinishing shows the splash closed itself, and
		// a missing extra reads as 0.
		Intent intent = shadowOf(splash).getNextStartedActivity();
		assertEquals(FrmCatalogsCovers.class.getName(), intent.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		return intent.getIntExtra("type", 0);
	}

	// the only shelves a label opened, once the splash's second is over
	private static int openedOnly(FrmStartSplash splash) throws InterruptedException
	{
		// Sleeps past the splash's one-second delay and then runs the main looper, so a timed
		// opening would be queued by now. The second getNextStartedActivity must find nothing.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		int type = opened(splash);
		assertNull(shadowOf(splash).getNextStartedActivity());
		return type;
	}

	@Test
	public void splashOpensTheShelvesAndTheVideoLabelOnlyWithAVideoCatalogue() throws Exception
	{
		// No server yet, so the database has no video catalogue; the opening is delayed, hence the
		// wait.
		AppParams.getInstance().setServerUser(USER);
		FrmStartSplash splash = open();
		assertEquals(View.INVISIBLE, splash.findViewById(R.id.txtVideo).getVisibility());
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(0, opened(splash));

		server = startServer("secret");
		// The sync brings in catalogue 72, tagged GLOBAL_VIDEO.
		sync();
		FrmStartSplash video = open();
		assertEquals(View.VISIBLE, video.findViewById(R.id.txtVideo).getVisibility());
		video.findViewById(R.id.txtVideo).performClick();
		assertEquals(2, openedOnly(video));
		FrmStartSplash documents = open();
		documents.findViewById(R.id.txtCataloghi).performClick();
		assertEquals(1, openedOnly(documents));
	}
}
