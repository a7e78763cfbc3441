package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import server.Server.Request;

/**
 * Stands in for the news part of the app's server (考试快讯): the top news and the news list of a
 * level, an article, its comments with their replies and likes, and new comments. Seed:
 * seed/news.json (news of level 0 belong to both levels; dates are given as hours before the
 * store first answers).
 */
public class News {
	/** The rows of table, each dated once from its hoursAgo, newest first, that keep passes. */
	static List<JSONObject> rows(Server s, String table, String format, Filter keep) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray all = s.table(table);
		for (int i = 0; i < all.length(); i++) {
			JSONObject row = all.getJSONObject(i);
			if (!row.has("time"))
				row.put("time", System.currentTimeMillis() - (long) (row.getDouble("hoursAgo") * 3600000));
			row.put("date", new SimpleDateFormat(format).format(new Date(row.getLong("time"))));
			if (keep.test(row))
				rows.add(row);
		}
		Collections.sort(rows, (a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
		return rows;
	}

	interface Filter {
		boolean test(JSONObject row) throws Exception;
	}

	static List<JSONObject> comments(Server s, int article, String parent) throws Exception {
		return rows(s, "newsComments", "yyyy-MM-dd HH:mm",
				c -> c.getInt("article") == article && c.getString("parent").equals(parent));
	}

	/** The index of user's like of comment in newsLikes, -1 when there is none. */
	static int like(Server s, int comment, String user) throws Exception {
		JSONArray likes = s.table("newsLikes");
		for (int i = 0; i < likes.length(); i++)
			if (likes.getJSONObject(i).getInt("comment") == comment && likes.getJSONObject(i).getString("user").equals(user))
				return i;
		return -1;
	}

	/** A news row as the app's Utils.NewsInfo reads it; the article's own fields with detail. */
	static JSONObject info(Server s, JSONObject row, boolean detail) throws Exception {
		int id = row.getInt("id");
		JSONObject n = new JSONObject().put("ID", id).put("news_title", row.getString("title"))
				.put("news_summary", row.getString("summary")).put("news_date", row.getString("date"))
				.put("news_comments", "" + comments(s, id, "no").size())
				.put("news_Maxpic_uri", s.file("news/banner.png")).put("news_MinPic_uri", s.file("news/thumb.png"));
		if (detail)
			n.put("auther", row.getString("auther")).put("news_content", row.getString("body").replace("{files}", s.file("")))
					.put("newsPCUrl", s.base + "NetWorkGetNewsDetail?ArticleID=" + id);
		return n;
	}

	/**
	 * type 1: the level's top news; type 2: its news rows sp..ep (from 1), with code 0 when no row
	 * is left after the page.
	 */
	public static JSONObject NetWorkGetNews(Request r) throws Exception {
		int level = r.intParam("identity");
		boolean top = r.intParam("type") == 1;
		List<JSONObject> rows = rows(r.server, "news", "yyyy/MM/dd HH:mm:ss", n -> (!top || n.getBoolean("top"))
				&& (level == 0 || n.getInt("identity") == 0 || n.getInt("identity") == level));
		int sp = top ? 1 : r.intParam("sp"), ep = top ? rows.size() : r.intParam("ep");
		JSONArray datas = new JSONArray();
		for (int i = sp - 1; i < ep && i < rows.size(); i++)
			datas.put(info(r.server, rows.get(i), false));
		return Server.ok(datas).put("code", top || ep < rows.size() ? 1 : 0);
	}

	public static JSONObject NetWorkGetNewsDetail(Request r) throws Exception {
		int id = r.intParam("ArticleID");
		List<JSONObject> rows = rows(r.server, "news", "yyyy/MM/dd HH:mm:ss", n -> n.getInt("id") == id);
		if (rows.isEmpty())
			return Server.fail("新闻不存在");
		return Server.ok(new JSONArray().put(info(r.server, rows.get(0), true)));
	}

	/** An article's comments sp..ep (from 1), newest first, or the replies to parent ("commentID-userName"). */
	static JSONArray commentList(Server s, int article, String parent, int sp, int ep) throws Exception {
		List<JSONObject> rows = comments(s, article, parent);
		if (!parent.equals("no"))
			Collections.reverse(rows); // replies in the order given (1楼 first)
		JSONArray datas = new JSONArray();
		for (int i = sp - 1; i < ep && i < rows.size(); i++) {
			JSONObject c = rows.get(i);
			int likes = 0;
			JSONArray all = s.table("newsLikes");
			for (int j = 0; j < all.length(); j++)
				likes += all.getJSONObject(j).getInt("comment") == c.getInt("id") ? 1 : 0;
			datas.put(new JSONObject().put("commentsID", "" + c.getInt("id")).put("PCommentsID", parent)
					.put("userName", c.getString("user")).put("content", c.getString("content"))
					.put("date", c.getString("date")).put("good", "" + likes));
		}
		return datas;
	}

	public static JSONObject NetWorkGetCommentsList(Request r) throws Exception {
		return Server.ok(commentList(r.server, r.intParam("ArticleID"), r.param("PommentID"), r.intParam("sp"),
				r.intParam("ep")));
	}

	public static JSONObject NetWorkGetReplay(Request r) throws Exception {
		JSONObject c = r.server.find("newsComments", "id", r.param("PommentID").split("-")[0]);
		if (c == null)
			return Server.fail("评论不存在");
		return Server.ok(commentList(r.server, c.getInt("article"), r.param("PommentID"), 1, Integer.MAX_VALUE));
	}

	public static JSONObject NetWorkIsZanOrNot(Request r) throws Exception {
		return Server.ok().put("isZan", like(r.server, r.intParam("commentID"), r.param("PommentID")) >= 0);
	}

	/** pommentID likes (addordel=add) or unlikes (del) commentID; only as the session's own user. */
	public static JSONObject NetWorkZan(Request r) throws Exception {
		JSONObject user = r.user();
		if (user == null || !user.getString("name").equals(r.param("pommentID")))
			return Server.fail("请先登录");
		int comment = r.intParam("commentID");
		int like = like(r.server, comment, r.param("pommentID"));
		if ("add".equals(r.param("addordel")) && like < 0)
			r.server.table("newsLikes").put(new JSONObject().put("comment", comment).put("user", r.param("pommentID")));
		else if ("del".equals(r.param("addordel")) && like >= 0)
			r.server.table("newsLikes").remove(like);
		else
			return Server.fail("操作无效");
		return Server.ok();
	}

	/** A comment (PommentID=no) or a reply (PommentID=commentID-userName) by the session's user UerID. */
	public static JSONObject NetWorkSendComments(Request r) throws Exception {
		JSONObject user = r.user();
		if (user == null || !user.getString("name").equals(r.param("UerID")))
			return Server.fail("请先登录");
		int article = r.intParam("ArticleID");
		if (r.server.find("news", "id", article) == null)
			return Server.fail("新闻不存在");
		r.server.insert("newsComments", new JSONObject().put("article", article).put("parent", r.param("PommentID"))
				.put("user", r.param("UerID")).put("content", r.param("comment")).put("hoursAgo", 0));
		return Server.ok();
	}

	// 只供测试调用
	/** Test-only: publishes a top news item of level identity, hoursAgo hours old. */
	public static void addNews(int identity, String title, double hoursAgo) throws Exception {
		synchronized (Server.start()) {
			Server.start().insert("news", new JSONObject().put("identity", identity).put("top", true)
					.put("hoursAgo", hoursAgo).put("title", title).put("summary", title).put("auther", "教务处")
					.put("body", "<p>" + title + "</p>"));
		}
	}
}
