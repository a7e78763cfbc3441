package server;

import org.json.JSONArray;
import org.json.JSONObject;

import server.Server.Request;

/**
 * Stands in for the value-added (增值) and book-code (正版验证) part of the app's server: the
 * value-added books, the user's book codes, unlocking a book with its code, subject and region, the
 * book's services and their contents, and the trial card's points. Seed: seed/appreciation.json
 * (appBooks, appServices, appContents, xueke, shengfen). The seed holds no book code: only a
 * test's call to Server.registerBookCode makes one valid, and only a test's call to trialCard
 * gives its trial card points. Services and contents are answered only to a user who has unlocked
 * the book.
 */
public class Appreciation {
	/** The book as Utils.AppreciationBookInfo reads it. */
	static JSONObject book(Server s, JSONObject b) throws Exception {
		return new JSONObject(b, new String[] { "TSID", "TSMC", "TSJC", "SYNF", "BBNF", "ISFWM", "SYSF" })
				.put("TSFM", s.file(b.getString("TSFM")));
	}

	/** Page PageIndex (from 1) of PageSize rows; all rows when PageIndex is not given. */
	static JSONArray page(Request r, JSONArray rows) throws Exception {
		int index = r.intParam("PageIndex"), size = r.intParam("PageSize");
		return index < 1 ? rows : Server.page(rows, (index - 1) * size, size);
	}

	/** The user's code rows (one per unlocked book or checked code), null for no user. */
	static JSONArray codes(Request r, JSONObject user) throws Exception {
		JSONArray rows = r.server.table("appCodes"), mine = new JSONArray();
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getString("user").equals(user.getString("name")))
				mine.put(rows.getJSONObject(i));
		return mine;
	}

	/** The user's row for code, or for the book TSID (code null); null when there is none. */
	static JSONObject code(Request r, JSONObject user, String code, String TSID) throws Exception {
		JSONArray mine = codes(r, user);
		for (int i = 0; i < mine.length(); i++) {
			JSONObject c = mine.getJSONObject(i);
			if (code != null ? code.equals(c.getString("FWM")) : TSID.equals(c.getString("TSID")) && c.getBoolean("SFYZ"))
				return c;
		}
		return null;
	}

	/** Another user's row that holds code, or null. */
	static JSONObject taken(Request r, JSONObject user, String code) throws Exception {
		JSONArray rows = r.server.table("appCodes");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject c = rows.getJSONObject(i);
			if (code.equals(c.getString("FWM")) && !c.getString("user").equals(user.getString("name")))
				return c;
		}
		return null;
	}

	/** The books of the user's level (identity), or those whose name holds Key, or the book of the code FWM. */
	public static JSONObject NetWorkGetAppreciationBook(Request r) throws Exception {
		String key = r.param("Key"), code = r.param("FWM");
		JSONObject registered = code == null ? null : r.server.find("bookCodes", "FWM", code);
		JSONArray books = r.server.table("appBooks"), found = new JSONArray();
		for (int i = 0; i < books.length(); i++) {
			JSONObject b = books.getJSONObject(i);
			boolean match = code != null ? registered != null && registered.getString("TSID").equals(b.getString("TSID"))
					: key != null && key.length() > 0 || b.getInt("level") == r.intParam("identity");
			if (match && (key == null || b.getString("TSMC").contains(key)))
				found.put(book(r.server, b));
		}
		return Server.ok(page(r, found));
	}

	/** The user's codes with their books; SFYZ once the book is unlocked. */
	public static JSONObject NetWorkGetMyAppreciationBook(Request r) throws Exception {
		JSONObject user = r.user();
		if (user == null)
			return Server.fail("请先登录");
		JSONArray mine = codes(r, user), datas = new JSONArray();
		for (int i = 0; i < mine.length(); i++) {
			JSONObject c = mine.getJSONObject(i);
			datas.put(book(r.server, r.server.find("appBooks", "TSID", c.getString("TSID")))
					.put("FWM", c.getString("FWM")).put("XK", c.optString("XK")).put("SF", c.optString("SF"))
					.put("SFYZ", c.getBoolean("SFYZ")));
		}
		return Server.ok(page(r, datas));
	}

	/** Checks a code: a registered one is genuine and goes into the user's codes. */
	public static JSONObject NetWorkVertifyCode(Request r) throws Exception {
		JSONObject user = r.user();
		if (user == null)
			return Server.fail("请先登录");
		JSONObject registered = r.server.find("bookCodes", "FWM", r.param("code"));
		if (registered == null)
			return Server.fail("验证码不存在，该图书可能不是正版");
		if (taken(r, user, r.param("code")) != null)
			return Server.fail("该验证码已被其他用户使用");
		if (code(r, user, r.param("code"), null) == null)
			r.server.insert("appCodes", new JSONObject().put("user", user.getString("name")).put("FWM", r.param("code"))
					.put("TSID", registered.getString("TSID")).put("SFYZ", false));
		return Server.ok();
	}

	public static JSONObject NetWorkGetXueKeAndShengFen(Request r) throws Exception {
		return Server.ok().put("xuekes", r.server.table("xueke")).put("shenfens", r.server.table("shengfen"));
	}

	static boolean has(JSONArray list, JSONObject item) throws Exception {
		for (int i = 0; list != null && item != null && i < list.length(); i++)
			if (list.getJSONObject(i).getString("MC").equals(item.optString("MC")))
				return true;
		return false;
	}

	/** Unlocks the book for the user: its code (when the book has codes), a subject and a region of the book. */
	public static JSONObject NetWorkVertifyBook(Request r) throws Exception {
		JSONObject user = r.user();
		if (user == null)
			return Server.fail("请先登录");
		JSONObject b = r.server.find("appBooks", "TSID", r.json("bookInfo").optString("TSID"));
		if (b == null)
			return Server.fail("没有这本图书");
		String code = b.getBoolean("ISFWM") ? r.param("code") : "";
		JSONObject registered = r.server.find("bookCodes", "FWM", code);
		if (b.getBoolean("ISFWM") && (registered == null || !registered.getString("TSID").equals(b.getString("TSID"))))
			return Server.fail("验证码错误");
		if (b.getBoolean("ISFWM") && taken(r, user, code) != null)
			return Server.fail("该验证码已被其他用户使用");
		if (!has(r.server.table("xueke"), r.json("xueke")))
			return Server.fail("请选择学科");
		if (!has(b.has("SYSF") ? b.getJSONArray("SYSF") : r.server.table("shengfen"), r.json("shenfen")))
			return Server.fail("请选择地区");
		JSONObject c = b.getBoolean("ISFWM") ? code(r, user, code, null) : code(r, user, null, b.getString("TSID"));
		if (c == null)
			c = r.server.insert("appCodes", new JSONObject().put("user", user.getString("name")).put("FWM", code)
					.put("TSID", b.getString("TSID")));
		c.put("SFYZ", true).put("XK", r.json("xueke").getString("MC")).put("SF", r.json("shenfen").getString("MC"));
		return Server.ok();
	}

	/** The contents of the service FWXID that the region SF sees (rows with an SF are for that region only). */
	static JSONArray contents(Request r, String FWXID) throws Exception {
		JSONArray rows = r.server.table("appContents"), found = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject c = rows.getJSONObject(i);
			if (c.getString("FWXID").equals(FWXID) && (!c.has("SF") || c.getString("SF").equals(r.param("SF"))))
				found.put(c);
		}
		return found;
	}

	/** The book's services with their number of contents, for a user who has unlocked it. */
	public static JSONObject NetWorkGetAppreciationServiceByBook(Request r) throws Exception {
		JSONObject user = r.user();
		String TSID = r.json("info").optString("TSID");
		if (user == null || code(r, user, null, TSID) == null)
			return Server.fail("请先验证图书");
		JSONArray rows = r.server.table("appServices"), datas = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject s = rows.getJSONObject(i);
			if (s.getString("TSID").equals(TSID))
				datas.put(new JSONObject(s, new String[] { "FWXID", "FWXMC" }).put("TPLJ", r.server.file(s.getString("TPLJ")))
						.put("FWNRSL", contents(r, s.getString("FWXID")).length()));
		}
		return Server.ok(datas);
	}

	/** A page of the service's contents (Utils.AppreciationContentInfo), for a user who has unlocked its book. */
	public static JSONObject NetWorkGetAppreciationContent(Request r) throws Exception {
		JSONObject user = r.user();
		JSONObject s = r.server.find("appServices", "FWXID", r.json("info").optString("FWXID"));
		if (user == null || s == null || code(r, user, null, s.getString("TSID")) == null)
			return Server.fail("请先验证图书");
		JSONObject b = r.server.find("appBooks", "TSID", s.getString("TSID"));
		JSONArray rows = page(r, contents(r, s.getString("FWXID"))), datas = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject c = rows.getJSONObject(i);
			String file = c.getString("LJDZ");
			datas.put(new JSONObject(c, new String[] { "NRID", "FWXID", "STMC", "iTingID" })
					.put("LJDZ", file.isEmpty() ? "" : r.server.file(file)).put("TSID", b.getString("TSID"))
					.put("TSMC", b.getString("TSMC")).put("FWXMC", s.getString("FWXMC")));
		}
		return Server.ok(datas);
	}

	/** The trial card of an unlocked code: its points go to the user, once. */
	public static JSONObject NetWorkGetPoint(Request r) throws Exception {
		JSONObject user = r.user();
		JSONObject c = user == null || r.param("code") == null ? null : code(r, user, r.param("code"), null);
		if (c == null || !c.getBoolean("SFYZ"))
			return Server.fail("请先验证图书");
		if (c.optBoolean("card"))
			return Server.fail("体验卡已领取");
		JSONObject registered = r.server.find("bookCodes", "FWM", c.getString("FWM"));
		int points = registered == null ? 0 : registered.optInt("points");
		if (points == 0)
			return Server.fail("该验证码没有体验卡");
		c.put("card", true);
		user.put("points", user.getInt("points") + points);
		return Server.ok().put("TotalPoint", user.getInt("points"));
	}

	// 只供测试调用
	/** Test-only: gives the registered code's trial card (体验卡) points. */
	public static void trialCard(String code, int points) throws Exception {
		Server s = Server.start();
		synchronized (s) {
			s.find("bookCodes", "FWM", code).put("points", points);
		}
	}
}
