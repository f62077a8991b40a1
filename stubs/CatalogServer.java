/*
 * Stand-in for the catalog server, its file server and its licence server (JDK only).
 * Start: java stubs/CatalogServer.java <data folder>
 * - port 80, /files/**: the files under <data folder>/files.
 * - port 8080, /syncserver: form POST with action sync | register | activate, answered in JSON.
 *   Users and tables come from <data folder>/data.json:
 *   {"users":[{"user":"..","pwd":"..","alarm":false,"update_app":false,"app_url":""}],"tables":{"<table>":[{..},..]}}
 *   sync answers every table to a user whose password matches; register records the regid of
 *   the user in <data folder>/regids.properties.
 * - activate stands in for the licence server and refuses every code: {"result":"code_error"};
 *   each code received is appended as a line to <data folder>/activations.txt.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Two loopback-only HTTP servers share the data folder path that main sets before either server
 * starts, so every request handler relies on it. serveFile and serveSync both reply through send.
 * serveSync is synchronized, so one form POST at a time reads data.json and updates
 * regids.properties or activations.txt. The nested Json class parses data.json on every
 * login-checked request and writes the answer map back out as JSON.
 */
public class CatalogServer {

	private static Path data;
	private static Path files;

	public static void main(String[] args) throws IOException {
		data = Path.of(args[0]).toAbsolutePath().normalize();
		files = data.resolve("files");

		HttpServer fileServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		fileServer.createContext("/files/", CatalogServer::serveFile);
		fileServer.setExecutor(Executors.newCachedThreadPool());
		fileServer.start();

		HttpServer syncServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
		syncServer.createContext("/syncserver", CatalogServer::serveSync);
		syncServer.setExecutor(Executors.newCachedThreadPool());
		syncServer.start();
		System.out.println("CatalogServer on " + data + ": files on port 80, syncserver on port 8080");
	}

	private static void serveFile(HttpExchange ex) throws IOException {
		Path file = files.resolve(ex.getRequestURI().getPath().substring("/files/".length())).normalize();
		if (!file.startsWith(files) || !Files.isRegularFile(file)) {
			send(ex, 404, new byte[0]);
			return;
		}
		send(ex, 200, Files.readAllBytes(file));
	}

	private static synchronized void serveSync(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		Map<String, Object> answer = new LinkedHashMap<>();
		String action = form.getOrDefault("action", "");
		if (action.equals("activate")) {
			Files.writeString(data.resolve("activations.txt"), form.getOrDefault("code", "") + "\n",
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			answer.put("result", "code_error");
		} else {
			Map<?, ?> db = (Map<?, ?>) new Json(Files.readString(data.resolve("data.json"))).value();
			Map<?, ?> user = null;
			for (Object u : (List<?>) db.get("users")) {
				Map<?, ?> m = (Map<?, ?>) u;
				if (m.get("user").equals(form.get("user")) && m.get("pwd").equals(form.get("pwd")))
					user = m;
			}
			if (user == null) {
				answer.put("result", "login_error");
			} else if (action.equals("sync")) {
				answer.put("result", "ok");
				answer.put("uuid", UUID.nameUUIDFromBytes(form.get("user").getBytes(StandardCharsets.UTF_8)).toString());
				answer.put("alarm", Boolean.TRUE.equals(user.get("alarm")));
				answer.put("update_app", Boolean.TRUE.equals(user.get("update_app")));
				answer.put("app_url", user.get("app_url") == null ? "" : user.get("app_url"));
				answer.put("tables", db.get("tables"));
			} else if (action.equals("register")) {
				Path regids = data.resolve("regids.properties");
				Properties p = new Properties();
				if (Files.exists(regids))
					try (Reader r = Files.newBufferedReader(regids)) { p.load(r); }
				p.setProperty(form.get("user"), form.getOrDefault("regid", ""));
				try (Writer w = Files.newBufferedWriter(regids)) { p.store(w, "user=regid"); }
				answer.put("result", "ok");
			} else {
				answer.put("result", "error");
			}
		}
		StringBuilder sb = new StringBuilder();
		Json.write(answer, sb);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(ex, 200, sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) { out.write(body); }
	}

	/** A small JSON reader (to Map, List, String, Long, Double, Boolean, null) and writer. */
	static class Json {
		private final String s;
		private int i;

		Json(String s) { this.s = s; }

		Object value() {
			char c = skip();
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				while (skip() != '}') {
					String k = (String) value();
					skip();
					i++;
					m.put(k, value());
					if (skip() == ',') i++;
				}
				i++;
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				while (skip() != ']') {
					l.add(value());
					if (skip() == ',') i++;
				}
				i++;
				return l;
			}
			if (c == '"') {
				StringBuilder sb = new StringBuilder();
				for (i++; s.charAt(i) != '"'; i++) {
					char ch = s.charAt(i);
					if (ch == '\\') {
						ch = s.charAt(++i);
						if (ch == 'u') { ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; }
						else if (ch == 'n') ch = '\n';
						else if (ch == 't') ch = '\t';
						else if (ch == 'r') ch = '\r';
						else if (ch == 'b') ch = '\b';
						else if (ch == 'f') ch = '\f';
					}
					sb.append(ch);
				}
				i++;
				return sb.toString();
			}
			int start = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
			String t = s.substring(start, i);
			if (t.equals("null")) return null;
			if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
			return t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
		}

		private char skip() {
			while (Character.isWhitespace(s.charAt(i))) i++;
			return s.charAt(i);
		}

		static void write(Object v, StringBuilder sb) {
			if (v instanceof Map) {
				sb.append('{');
				String sep = "";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					sb.append(sep);
					write(e.getKey(), sb);
					sb.append(':');
					write(e.getValue(), sb);
					sep = ",";
				}
				sb.append('}');
			} else if (v instanceof List) {
				sb.append('[');
				String sep = "";
				for (Object o : (List<?>) v) {
					sb.append(sep);
					write(o, sb);
					sep = ",";
				}
				sb.append(']');
			} else if (v instanceof String) {
				sb.append('"');
				for (char ch : ((String) v).toCharArray()) {
					if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
					else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
					else sb.append(ch);
				}
				sb.append('"');
			} else {
				sb.append(v);
			}
		}
	}
}
