/*
 * Runs ResourcesDownloader.getRemoteMediaOnThread against local HTTP servers and checks the whats
 * it posts, leaving out progress, along with the files written under the local resource root. The
 * fetch helpers idle the main looper, where the handler runs, until
 * MESSAGE_MULTI_DOWNLOAD_COMPLETED arrives. One test uses TestServer's file store; the other uses
 * a server that sends no length and a socket that never answers.
 */
package com.belsaro.gcatalog.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belsaro.gcatalog.android.TestServer;
import com.belsaro.gcatalog.android.app.AppGlobalConstant;
import com.belsaro.gcatalog.android.app.AppParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class ResourcesDownloaderTest
{
	/**
	 * Where the rdtest/ names land; each test deletes it in finally, so no file carries over to
	 * the next run.
	 */
	private static final File LOCAL = new File(AppGlobalConstant.LOCAL_RESOURCE_ROOT_FOLDER, "rdtest");

	/** The what of each message posted to the handler, up to MESSAGE_MULTI_DOWNLOAD_COMPLETED. */
	private List<Integer> fetch(Vector<String> names, Vector<Date> dates) throws Exception
	{
		AppParams.getInstance().setServerUrl(TestServer.URL);
		return fetch(AppParams.getInstance().getServerResourcesUrl(), names, dates);
	}

	private List<Integer> fetch(String rootUrl, Vector<String> names, Vector<Date> dates) throws Exception
	{
		final List<Integer> whats = new Vector<Integer>();
		new ResourcesDownloader(RuntimeEnvironment.getApplication(), rootUrl)
				.getRemoteMediaOnThread(names, dates, new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message message) {
						if (message.what != ResourcesDownloader.MESSAGE_DOWNLOAD_PROGRESS) whats.add(message.what);
					}
				});
		// At most 400 rounds of idle and a 50 ms sleep, about 20 s; on timeout the partial list is
		// returned and the caller's comparison fails.
		for (int i = 0; i < 400 && !whats.contains(ResourcesDownloader.MESSAGE_MULTI_DOWNLOAD_COMPLETED); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return whats;
	}

	@Test
	public void fetchesOnceByDateAndRefusesANameOutsideTheFolder() throws Exception
	{
		TestServer server = new TestServer("[]", "{}");
		try {
			server.putFile("rdtest/a.jpg", "first".getBytes());
			server.putFile("rdtest/escape.jpg", "out".getBytes());
			server.start();
			// The second name climbs above the resource root with ..; after the fetch, nothing may
			// exist at ../escape.jpg.
			Vector<String> names = new Vector<String>(Arrays.asList("rdtest/a.jpg", "rdtest/../../escape.jpg"));
			Vector<Date> dates = new Vector<Date>(Arrays.asList(new Date(1000000L), new Date(1000000L)));

			assertEquals(Arrays.asList(1, 2, 4), fetch(names, dates));
			assertEquals("first", new String(Files.readAllBytes(new File(LOCAL, "a.jpg").toPath())));
			assertFalse(new File(AppGlobalConstant.LOCAL_RESOURCE_ROOT_FOLDER, "../escape.jpg").exists());

			server.putFile("rdtest/a.jpg", "second".getBytes());
			// The server now holds other bytes but the dates are unchanged, so the second run must
			// keep the first file: downloads are decided by date, not by content.
			assertEquals(Arrays.asList(1, 2, 4), fetch(names, dates));
			assertEquals("first", new String(Files.readAllBytes(new File(LOCAL, "a.jpg").toPath())));
		} finally {
			server.stop();
			TestServer.delete(LOCAL);
		}
	}

	@Test
	public void keepsAnAnswerWithNoLengthAndGivesUpOnASilentServer() throws Exception
	{
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A response length of 0 makes the JDK server use chunked encoding, so no Content-Length
		// is sent.
		chunked.createContext("/files/", x -> { x.sendResponseHeaders(200, 0); x.getResponseBody().write("chunked".getBytes()); x.close(); });
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));	// connects, never answers
		chunked.start();
		try {
			assertEquals(Arrays.asList(1, 4), fetch("http://127.0.0.1:" + chunked.getAddress().getPort() + "/files",
					new Vector<String>(Arrays.asList("rdtest/c.jpg")), new Vector<Date>(Arrays.asList(new Date(1000000L)))));
			assertEquals("chunked", new String(Files.readAllBytes(new File(LOCAL, "c.jpg").toPath())));

			// The completion message must still come within fetch's 20 s, so the downloader has to
			// give up on a connection that never answers.
			assertEquals(Arrays.asList(2, 4), fetch("http://127.0.0.1:" + silent.getLocalPort() + "/files",
					new Vector<String>(Arrays.asList("rdtest/s.jpg")), new Vector<Date>(Arrays.asList(new Date(1000000L)))));
		} finally {
			chunked.stop(0);
			silent.close();
			TestServer.delete(LOCAL);
		}
	}
}
