package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import server.Server.Request;

/**
 * Stands in for the question-bank (题库) part of the app's server: the knowledge points of a level
 * and subject with their question counts, random questions (leaving out those answered today),
 * the user's test points as the app writes them back, and the user's wrong-answer book.
 * Seed: seed/questions.json.
 */
public class Questions {
	private static final Random random = new Random();

	/** A seed question as the app's Utils.TestInfo reads it. */
	static JSONObject testInfo(Server s, JSONObject q) throws Exception {
		JSONObject title = item(q.getString("title"));
		if (q.has("image"))
			title.put("images", new JSONArray().put(s.file(q.getString("image")))).put("imageWidths", new JSONArray().put(48))
					.put("imageHeights", new JSONArray().put(24));
		JSONArray answers = new JSONArray();
		for (int i = 0; i < q.getJSONArray("answers").length(); i++)
			answers.put(item(q.getJSONArray("answers").getString(i)));
		return new JSONObject().put("qID", q.getString("qID")).put("title", title).put("answers", answers)
				.put("result", q.getInt("result")).put("explain", q.getString("explain"))
				.put("explain_img", q.has("explain_img") ? s.file(q.getString("explain_img")) : "");
	}

	static JSONObject item(String text) throws Exception {
		return new JSONObject().put("text", text).put("images", new JSONArray()).put("imageWidths", new JSONArray())
				.put("imageHeights", new JSONArray());
	}

	/** data "nian=chu&xueke=1": the points of that level and subject, each counting its own questions. */
	public static JSONObject NetWorkGetKnowlegePoint(Request r) throws Exception {
		JSONArray points = r.server.table("knowledgePoints"), questions = r.server.table("questions"), out = new JSONArray();
		for (int i = 0; i < points.length(); i++) {
			JSONObject p = points.getJSONObject(i);
			if (!p.getString("nian").equals(r.param("nian")) || p.getInt("xueke") != r.intParam("xueke"))
				continue;
			int count = 0;
			for (int j = 0; j < questions.length(); j++)
				if (questions.getJSONObject(j).getString("zhishidian").equals(p.getString("id")))
					count++;
			out.put(new JSONObject().put("id", p.getString("id")).put("id1", p.getString("id1")).put("name", p.getString("name"))
					.put("count", String.valueOf(count)));
		}
		return Server.ok(out);
	}

	/**
	 * data "nian=..&xueke=..&zhishidian=11-12&nandu=2&yiceshi=101-102": one random question of
	 * those points and that difficulty not among yiceshi; a question without qID when none is left.
	 */
	public static JSONObject NetWorkGetRandomTestNew(Request r) throws Exception {
		List<String> points = Arrays.asList(String.valueOf(r.param("zhishidian")).split("-"));
		List<String> done = Arrays.asList(String.valueOf(r.param("yiceshi")).split("-"));
		JSONArray questions = r.server.table("questions");
		List<JSONObject> left = new ArrayList<JSONObject>();
		for (int i = 0; i < questions.length(); i++) {
			JSONObject q = questions.getJSONObject(i);
			if (q.getString("nian").equals(r.param("nian")) && q.getInt("xueke") == r.intParam("xueke")
					&& points.contains(q.getString("zhishidian")) && q.getInt("nandu") == r.intParam("nandu")
					&& !done.contains(q.getString("qID")))
				left.add(q);
		}
		JSONObject pick = left.isEmpty() ? new JSONObject() : testInfo(r.server, left.get(random.nextInt(left.size())));
		return Server.ok(new JSONArray().put(pick));
	}

	/** point: the user's test points for today, as the app counts them. */
	public static JSONObject NetWorkSetUserTestPoint(Request r) throws Exception {
		JSONObject user = r.user();
		if (user == null)
			return Server.fail("请先登录");
		user.put("testPoints", r.intParam("point"));
		return Server.ok();
	}

	/** info: a question (TestInfo) for the user's wrong-answer book; kept once. */
	public static JSONObject NetWorkAddWrongTest(Request r) throws Exception {
		JSONObject user = r.user();
		if (user == null)
			return Server.fail("请先登录");
		String qID = r.json("info").optString("qID");
		if (r.server.find("questions", "qID", qID) == null)
			return Server.fail("没有这道题");
		JSONArray book = r.server.table("wrongTests");
		for (int i = 0; i < book.length(); i++)
			if (book.getJSONObject(i).getString("user").equals(user.getString("name"))
					&& book.getJSONObject(i).getString("qID").equals(qID))
				return Server.ok();
		r.server.insert("wrongTests", new JSONObject().put("user", user.getString("name")).put("qID", qID));
		return Server.ok();
	}

	/** The user's wrong-answer questions of subject type, page index (from 0) of count. */
	public static JSONObject NetWorkMyTestList(Request r) throws Exception {
		JSONObject user = r.user();
		if (user == null)
			return Server.fail("请先登录");
		JSONArray book = r.server.table("wrongTests"), mine = new JSONArray();
		for (int i = 0; i < book.length(); i++) {
			JSONObject q = r.server.find("questions", "qID", book.getJSONObject(i).getString("qID"));
			if (book.getJSONObject(i).getString("user").equals(user.getString("name")) && q.getInt("xueke") == r.intParam("type"))
				mine.put(testInfo(r.server, q));
		}
		return Server.ok(Server.page(mine, r.intParam("index") * r.intParam("count"), r.intParam("count")));
	}
}
