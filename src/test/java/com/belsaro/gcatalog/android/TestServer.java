/*
 * Creates a temporary data folder for a catalog server that runs as a separate Java process, and
 * reads back what that server wrote there. The constructor writes data.json from the given users
 * and tables, putFile adds served files, start launches the process on the folder, and getRegId
 * and getActivationCodes read the files the server leaves behind. stop ends the process and
 * deletes the whole folder, so read results before calling it.
 */
package com.belsaro.gcatalog.android;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Test helper: runs stubs/CatalogServer.java on a data folder the test describes, and removes the
 * folder when stopped.
 */
public class TestServer
{
	/**
	 * Has no port. AppTest shows that setting this as the server URL gives a data URL of
	 * ":8080/syncserver" and a resources URL of "/files", so both ports come from the app.
	 */
	public static final String URL = "http://127.0.0.1";

	private final File folder;
	private Process process;

	/**
	 * users: JSON array of {"user","pwd",...}; tables: JSON object of table name to rows.
	 */
	public TestServer(String users, String tables) throws Exception
	{
		// The constructor only prepares the folder; no process runs until start is called.
		folder = Files.createTempDirectory("catalogserver").toFile();
		Files.write(new File(folder, "data.json").toPath(),
				("{\"users\":" + users + ",\"tables\":" + tables + "}").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Puts a file the server serves under /files/path.
	 */
	public File putFile(String path, byte[] content) throws Exception
	{
		// The path is relative to files/, so a path such as "a/b.apk" creates the subfolder a
		// through mkdirs.
		File file = new File(folder, "files/" + path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return file;
	}

	/**
	 * Starts the server; while another one holds the ports, tries again for up to 60 s.
	 */
	public TestServer start() throws Exception
	{
		long deadline = System.currentTimeMillis() + 60000;
		while (true) {
			// Uses the java launcher of the running JDK to run the source file directly, resolved
			// against the working directory. stderr is merged into stdout, so a startup error
			// becomes the line that is read.
			process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/CatalogServer.java", folder.getPath())
					.redirectErrorStream(true).start();
			// the server prints one line once both ports are bound, and exits when it cannot bind them
			String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
			// readLine blocks until the first line or end of stream. It returns null when the
			// process exits silently, and isAlive rules out a process that printed the line and
			// then quit.
			if (line != null && line.startsWith("CatalogServer on ") && process.isAlive())
				return this;
			// Waiting for the failed process to end before retrying keeps two attempts from
			// overlapping.
			process.destroy();
			process.waitFor();
			// The deadline is checked only after a failed attempt, so with 500 ms pauses about 120
			// attempts fit into the 60 s.
			if (System.currentTimeMillis() > deadline)
				throw new IllegalStateException("CatalogServer did not start: " + line);
			Thread.sleep(500);
		}
	}

	/**
	 * The regid the server recorded for the user, or null.
	 */
	public String getRegId(String user) throws Exception
	{
		// When the server never wrote regids.properties, the Properties stay empty and the lookup
		// returns null.
		Properties p = new Properties();
		File regids = new File(folder, "regids.properties");
		if (regids.exists())
			try (FileReader r = new FileReader(regids)) { p.load(r); }
		return p.getProperty(user);
	}

	/**
	 * The activation codes the server received, in order.
	 */
	public List<String> getActivationCodes() throws Exception
	{
		File codes = new File(folder, "activations.txt");
		// A missing activations.txt means no codes were received, so the result is an empty list
		// rather than an error.
		return codes.exists() ? Files.readAllLines(codes.toPath()) : new ArrayList<String>();
	}

	/**
	 * Can be called twice, as AppSyncProcessTest does. The second call only destroys an already
	 * ended process and then walks a folder that no longer exists.
	 */
	public void stop() throws Exception
	{
		if (process != null) {
			process.destroy();
			process.waitFor();
		}
		delete(folder);
	}

	/**
	 * Depth-first: children go before their parent because File.delete only removes empty
	 * directories. For a plain file, or a path that is gone, listFiles returns null and only
	 * delete is tried.
	 */
	public static void delete(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}
}
