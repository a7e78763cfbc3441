package server;

import org.json.JSONArray;
import org.json.JSONObject;

import server.Server.Request;

/**
 * Stands in for the listening (i听) part of the app's server: a level's items page by page, all by
 * keyword, whether the user owns one, buying one with the user's points (0-point items are free),
 * an item's detail for its owner (subtitle, questions, audio archive), the quiz results, and the
 * user's own items and results. Seed: seed/ting.json (table ting; tingBuys and tingResults keep
 * what the requests add).
 */
public class Ting {
	/** An item as the lists show it (Utils.TingInfo without the detail). */
	static JSONObject row(JSONObject t) throws Exception {
		return new JSONObject().put("id", t.getInt("id")).put("title", t.getString("title"))
				.put("point", t.getInt("point")).put("down", t.getInt("down"));
	}

	/** The item of the request's tingInfo, or null. */
	static JSONObject item(Request r) throws Exception {
		JSONObject info = r.json("tingInfo");
		return info == null ? null : r.server.find("ting", "id", info.optInt("id"));
	}

	/** The rows of table that belong to user, latest first. */
	static JSONArray mine(Request r, String table, JSONObject user) throws Exception {
		JSONArray rows = r.server.table(table), out = new JSONArray();
		for (int i = rows.length() - 1; i >= 0; i--)
			if (rows.getJSONObject(i).getString("user").equals(user.getString("name")))
				out.put(rows.getJSONObject(i));
		return out;
	}

	static boolean owns(Request r, JSONObject user, JSONObject t) throws Exception {
		JSONArray buys = mine(r, "tingBuys", user);
		for (int i = 0; i < buys.length(); i++)
			if (buys.getJSONObject(i).getInt("ting") == t.getInt("id"))
				return true;
		return false;
	}

	static JSONObject page(Request r, JSONArray rows) throws Exception {
		int count = r.intParam("count");
		return Server.ok(Server.page(rows, r.intParam("index") * count, count));
	}

	/** Refuses a request without a logged-in user or a known item, or (owned) one the user has not bought. */
	static JSONObject refuse(Request r, boolean owned) throws Exception {
		if (r.user() == null)
			return Server.fail("请先登录");
		if (item(r) == null)
			return Server.fail("没有这个听力");
		return owned && !owns(r, r.user(), item(r)) ? Server.fail("请先购买") : null;
	}

	/** index (page from 0), count, identity (the student's level: its items only). */
	public static JSONObject NetWorkGetTingList(Request r) throws Exception {
		return NetWorkSearchTingList(r);
	}

	/** index, count, key (in the title); no key: every item; no identity: every level. */
	public static JSONObject NetWorkSearchTingList(Request r) throws Exception {
		JSONArray all = r.server.table("ting"), rows = new JSONArray();
		int level = r.intParam("identity");
		for (int i = 0; i < all.length(); i++)
			if ((r.param("key") == null || all.getJSONObject(i).getString("title").contains(r.param("key")))
					&& (level == 0 || all.getJSONObject(i).getInt("identity") == level))
				rows.put(row(all.getJSONObject(i)));
		return page(r, rows);
	}

	public static JSONObject NetWorkGetTingIsBuy(Request r) throws Exception {
		JSONObject no = refuse(r, false);
		return no != null ? no : Server.ok().put("bBuy", owns(r, r.user(), item(r))).put("tingInfo", row(item(r)));
	}

	/** Takes the item's points from the user; refused when the user has fewer. */
	public static JSONObject NetWorkBuyTing(Request r) throws Exception {
		JSONObject no = refuse(r, false);
		if (no != null)
			return no;
		JSONObject user = r.user(), t = item(r);
		if (!owns(r, user, t)) {
			if (user.getInt("points") < t.getInt("point"))
				return Server.fail("消费点不足，请先充值");
			user.put("points", user.getInt("points") - t.getInt("point"));
			t.put("down", t.getInt("down") + 1);
			r.server.insert("tingBuys", new JSONObject().put("user", user.getString("name")).put("ting", t.getInt("id")));
		}
		return Server.ok().put("bBuy", true).put("tingInfo", row(t));
	}

	static JSONObject text(String text) throws Exception {
		return new JSONObject().put("text", text).put("images", new JSONArray()).put("imageWidths", new JSONArray())
				.put("imageHeights", new JSONArray());
	}

	/** Subtitle, questions (Utils.TestInfo) and the audio archive's address (empty: none yet), for the item's owner. */
	public static JSONObject NetWorkGetTingDetail(Request r) throws Exception {
		JSONObject no = refuse(r, true);
		if (no != null)
			return no;
		JSONObject t = item(r);
		JSONArray questions = t.getJSONArray("questions"), tests = new JSONArray();
		for (int i = 0; i < questions.length(); i++) {
			JSONObject q = questions.getJSONObject(i);
			JSONArray answers = new JSONArray();
			for (int j = 0; j < q.getJSONArray("options").length(); j++)
				answers.put(text(q.getJSONArray("options").getString(j)));
			tests.put(new JSONObject().put("qID", t.getInt("id") + "-" + i).put("title", text(q.getString("q")))
					.put("answers", answers).put("result", q.getInt("answer")));
		}
		return Server.ok().put("tingInfo", row(t).put("subtitle", t.getString("subtitle"))
				.put("audio", t.getString("audio").isEmpty() ? "" : r.server.file(t.getString("audio"))).put("testInfos", tests));
	}

	/** tingInfo and tingResultInfo.rightnum; the number of questions is the item's own. */
	public static JSONObject NetWorkCommitTingResult(Request r) throws Exception {
		JSONObject no = refuse(r, true);
		if (no != null)
			return no;
		JSONObject t = item(r);
		r.server.insert("tingResults", new JSONObject().put("user", r.user().getString("name"))
				.put("listenid", "" + t.getInt("id")).put("title", t.getString("title"))
				.put("count", t.getJSONArray("questions").length())
				.put("rightnum", r.json("tingResultInfo").getInt("rightnum")));
		return Server.ok();
	}

	/** The user's items, latest bought first. */
	public static JSONObject NetWorkMyTingList(Request r) throws Exception {
		if (r.user() == null)
			return Server.fail("请先登录");
		JSONArray buys = mine(r, "tingBuys", r.user()), rows = new JSONArray();
		for (int i = 0; i < buys.length(); i++)
			rows.put(row(r.server.find("ting", "id", buys.getJSONObject(i).getInt("ting"))));
		return page(r, rows);
	}

	/** The user's results, latest first. */
	public static JSONObject NetWorkGetTingResultList(Request r) throws Exception {
		return r.user() == null ? Server.fail("请先登录") : page(r, mine(r, "tingResults", r.user()));
	}
}
