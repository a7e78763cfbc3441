package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's own server (com.tl.utility.NetWork talks to it), on 127.0.0.1 at the
 * port of the setting tl.server.
 *
 * A request is POST /&lt;route&gt;[/more/path] with a form body (multipart for share). Each area
 * of the app has a class here (server.Account, ...) and a seed file stubs/server/seed/&lt;area&gt;.json
 * (account.json for Account): the seed's tables (a JSON object of arrays) go into one in-memory
 * store, and each public static method of the class taking a Request and returning a JSONObject
 * is the route of that name (NetWorkLogin answers /NetWorkLogin). Answers are {code, error, datas,
 * other fields}, computed from the store and the request. GET /files/&lt;name&gt; serves
 * stubs/server/files/&lt;name&gt;.
 */
public class Server {
	static final String DIR = "stubs/server/";
	private static Server running;
	/** The address of the setting, ending in "/". */
	public final String base = System.getProperty("tl.server", "http://127.0.0.1:8765/");
	private final Map<String, Method> routes = new HashMap<String, Method>();
	private JSONObject db;

	/** Starts the server once per JVM; later calls return the running one. */
	public static synchronized Server start() throws Exception {
		if (running == null)
			running = new Server();
		return running;
	}

	private Server() throws Exception {
		load();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(base).getPort()), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** (Re)loads the store from the seed files and the routes from their area classes. */
	private void load() throws Exception {
		db = new JSONObject();
		for (File f : new File(DIR + "seed").listFiles()) {
			String area = f.getName().replace(".json", "");
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
			for (Iterator<String> i = seed.keys(); i.hasNext();) {
				String table = i.next();
				db.put(table, seed.get(table));
			}
			for (Method m : Class.forName("server." + Character.toUpperCase(area.charAt(0)) + area.substring(1)).getMethods())
				if (Modifier.isStatic(m.getModifiers()) && m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == Request.class)
					routes.put(m.getName(), m);
		}
	}

	private void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath().replaceAll("^/+", "");
		byte[] out;
		String type = "application/json; charset=UTF-8";
		int status = 200;
		try {
			Method route = routes.get(path.split("/")[0]);
			if (path.startsWith("files/") && !path.contains("..")) {
				out = Files.readAllBytes(new File(DIR + path).toPath());
				type = "application/octet-stream";
			} else if (route == null) {
				status = 404;
				out = error("no such route: " + path);
			} else {
				Request r = new Request(this, path, x.getRequestURI().getRawQuery(), read(x.getRequestBody()),
						x.getRequestHeaders().getFirst("Content-Type"));
				synchronized (this) {
					out = route.invoke(null, r).toString().getBytes("UTF-8");
				}
			}
		} catch (Exception e) {
			Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
			t.printStackTrace();
			status = t instanceof IOException ? 404 : 500;
			out = error(t.toString());
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	private static byte[] error(String error) throws IOException {
		return ("{\"code\":0,\"error\":" + JSONObject.quote(error) + "}").getBytes("UTF-8");
	}

	static byte[] read(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int len; (len = is.read(buf)) > 0;)
			bos.write(buf, 0, len);
		return bos.toByteArray();
	}

	// 存储
	/** A table of the store (created empty when no seed has it). */
	public JSONArray table(String name) throws JSONException {
		if (!db.has(name))
			db.put(name, new JSONArray());
		return db.getJSONArray(name);
	}

	/** The first row of table whose key has value (compared as text), or null. */
	public JSONObject find(String table, String key, Object value) throws JSONException {
		JSONArray rows = table(table);
		for (int i = 0; i < rows.length(); i++)
			if (String.valueOf(value).equals(rows.getJSONObject(i).opt(key) + ""))
				return rows.getJSONObject(i);
		return null;
	}

	/** Adds row to table with the next free "id" (1, 2, ...), and returns it. */
	public JSONObject insert(String table, JSONObject row) throws JSONException {
		JSONArray rows = table(table);
		int id = 0;
		for (int i = 0; i < rows.length(); i++)
			id = Math.max(id, rows.getJSONObject(i).optInt("id"));
		rows.put(row.put("id", id + 1));
		return row;
	}

	/** Rows from..from+count-1 of rows (fewer at the end). */
	public static JSONArray page(JSONArray rows, int from, int count) throws JSONException {
		JSONArray page = new JSONArray();
		for (int i = Math.max(from, 0); i < rows.length() && page.length() < count; i++)
			page.put(rows.get(i));
		return page;
	}

	/** The download address of a file in stubs/server/files. */
	public String file(String name) {
		return base + "files/" + name;
	}

	// 回答
	public static JSONObject ok() throws JSONException {
		return new JSONObject().put("code", 1);
	}

	public static JSONObject ok(JSONArray datas) throws JSONException {
		return ok().put("datas", datas);
	}

	public static JSONObject fail(String error) throws JSONException {
		return new JSONObject().put("code", 0).put("error", error);
	}

	// 只供测试调用
	/** Test-only: credits points to a user. */
	public static void creditPoints(String user, int points) throws Exception {
		synchronized (start()) {
			JSONObject row = running.find("users", "name", user);
			row.put("points", row.getInt("points") + points);
		}
	}

	/** Test-only: registers a valid book code (正版验证码) for the book TSID. */
	public static void registerBookCode(String code, String TSID) throws Exception {
		synchronized (start()) {
			running.table("bookCodes").put(new JSONObject().put("FWM", code).put("TSID", TSID));
		}
	}

	/** Test-only: back to the seed data. */
	public static void reset() throws Exception {
		synchronized (start()) {
			running.load();
		}
	}

	/**
	 * Test-only: a table of the store as JSON text, for a test to parse: the server's org.json
	 * classes are not the ones of the test's sandbox, so a JSONArray could not pass between them.
	 */
	public static String dump(String table) throws Exception {
		synchronized (start()) {
			return running.table(table).toString();
		}
	}

	/** A request: its path, its form and query parameters, and its body. */
	public static class Request {
		public final Server server;
		public final String path;
		public final byte[] body;
		public final String contentType;
		private final Map<String, String> params = new HashMap<String, String>();

		Request(Server server, String path, String query, byte[] body, String contentType) throws IOException {
			this.server = server;
			this.path = path;
			this.body = body;
			this.contentType = contentType;
			parse(query);
			if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded"))
				parse(new String(body, "UTF-8"));
		}

		private void parse(String form) throws IOException {
			if (form == null || form.isEmpty())
				return;
			for (String kv : form.split("&")) {
				String[] p = kv.split("=", 2);
				params.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
			}
		}

		/** A parameter, null when absent. */
		public String param(String name) {
			return params.get(name);
		}

		public int intParam(String name) {
			return params.containsKey(name) ? Integer.parseInt(params.get(name)) : 0;
		}

		/** An object parameter (the app sends objects as JSON). */
		public JSONObject json(String name) throws JSONException {
			return params.containsKey(name) ? new JSONObject(params.get(name)) : null;
		}

		/** The user of the request's session, null when it has none or an unknown one. */
		public JSONObject user() throws JSONException {
			String session = param("session");
			return session == null ? null : server.find("users", "session", session);
		}
	}
}
