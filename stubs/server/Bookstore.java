package server;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import server.Server.Request;

/**
 * Stands in for the book store part of the app's server (书城): banners, categories and their
 * books, search, a book's details, praise and shares, ownership and buying with points, and the
 * books' comments with replies and likes. Seed: seed/bookstore.json (files in files/bookstore/).
 */
public class Bookstore {
	// 评论每页条数 (the app's NetWork.RequestCount)
	static final int PAGE = 10;

	/** A book as the app's Utils.BookStoreInfoNew (and BookStoreInfo) reads it. */
	static JSONObject book(Server s, JSONObject row) throws Exception {
		JSONObject b = new JSONObject(row.toString());
		String url = s.file("bookstore/" + row.getString("file"));
		b.put("image", s.file("bookstore/" + row.getString("image"))).put("downLoadurl", url).put("bookurl", url)
				.put("trial", s.file("bookstore/trial.html") + "?id=" + row.getString("id"))
				.put("commentsCounts", comments(s, row.getString("id"), "").length());
		if (row.has("topPic"))
			b.put("topPic", s.file("bookstore/" + row.getString("topPic")));
		return b;
	}

	/** The books whose key holds value (all of it when whole). */
	static JSONArray books(Server s, String key, String value, boolean whole) throws Exception {
		JSONArray rows = s.table("books"), out = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			String v = rows.getJSONObject(i).optString(key, null);
			if (v != null && value != null && (whole ? v.equals(value) : v.contains(value)))
				out.put(book(s, rows.getJSONObject(i)));
		}
		return out;
	}

	/** The comments of a book with parent FID ("" for the book's own comments), newest first. */
	static JSONArray comments(Server s, String bookID, String FID) throws Exception {
		JSONArray rows = s.table("bookComments"), out = new JSONArray();
		for (int i = rows.length() - 1; i >= 0; i--)
			if (rows.getJSONObject(i).getString("bookID").equals(bookID) && rows.getJSONObject(i).getString("FID").equals(FID))
				out.put(rows.getJSONObject(i));
		return out;
	}

	static boolean owns(Server s, JSONObject user, JSONObject book) throws Exception {
		JSONArray rows = s.table("bookPurchases");
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getString("user").equals(user.getString("name"))
					&& rows.getJSONObject(i).getString("bookID").equals(book.getString("id")))
				return true;
		return book.getInt("point") == 0;
	}

	/** Buys the book with the user's points; the error when they do not reach its price. */
	static String buy(Server s, JSONObject user, JSONObject book) throws Exception {
		if (user == null || book == null)
			return user == null ? "请先登录" : "没有这本书";
		if (owns(s, user, book))
			return null;
		if (user.getInt("points") < book.getInt("point"))
			return "消费点不足，需要" + book.getInt("point") + "点，您还有" + user.getInt("points") + "点，请先充值";
		user.put("points", user.getInt("points") - book.getInt("point"));
		s.table("bookPurchases").put(new JSONObject().put("user", user.getString("name")).put("bookID", book.getString("id")));
		book.put("down", book.getInt("down") + 1);
		return null;
	}

	public static JSONObject GetTopBookInfo(Request r) throws Exception {
		return Server.ok(books(r.server, "topPic", "", false));
	}

	public static JSONObject NetWorkGetBookCategory(Request r) throws Exception {
		return Server.ok(r.server.table("bookCategories"));
	}

	public static JSONObject GetCategoryBook(Request r) throws Exception {
		return Server.ok(books(r.server, "category", r.param("bookCategoryID"), true));
	}

	/** A category's books, page index (from 1) of count. */
	public static JSONObject NetWorkGetBookStoreListNew(Request r) throws Exception {
		JSONArray all = books(r.server, "category", r.param("id"), true);
		return Server.ok(Server.page(all, (Math.max(r.intParam("index"), 1) - 1) * r.intParam("count"), r.intParam("count")));
	}

	/** Books whose name holds key, page index (from 1) of count. */
	public static JSONObject NetWorkSearchBook(Request r) throws Exception {
		JSONArray found = books(r.server, "bookname", r.param("key"), false);
		return Server.ok(Server.page(found, (r.intParam("index") - 1) * r.intParam("count"), r.intParam("count")));
	}

	public static JSONObject NetWorkGetBookDetail(Request r) throws Exception {
		JSONObject row = r.server.find("books", "id", r.param("id"));
		return row == null ? Server.fail("没有这本书") : Server.ok(new JSONArray().put(book(r.server, row)));
	}

	/** tag 1 praises the book, tag 2 counts a share. */
	public static JSONObject BookZan(Request r) throws Exception {
		JSONObject row = r.server.find("books", "id", r.param("bookID"));
		if (row == null)
			return Server.fail("没有这本书");
		String count = r.intParam("tag") == 2 ? "shareCounts" : "praiseCounts";
		row.put(count, row.getInt(count) + 1);
		return Server.ok();
	}

	public static JSONObject IsBuy(Request r) throws Exception {
		JSONObject user = r.user(), row = r.server.find("books", "id", r.param("bookID"));
		if (user == null || row == null)
			return Server.fail(user == null ? "请先登录" : "没有这本书");
		return Server.ok().put("isBuy", owns(r.server, user, row) ? 1 : 0);
	}

	public static JSONObject BuyBook(Request r) throws Exception {
		String error = buy(r.server, r.user(), r.server.find("books", "id", r.param("bookID")));
		return error == null ? Server.ok() : Server.fail(error);
	}

	/** A book's comments (isReplay false) or a comment's replies (FID), page pageIndex (from 1). */
	public static JSONObject GetAllBookComment(Request r) throws Exception {
		JSONObject user = r.user();
		JSONArray rows = comments(r.server, r.param("bookID"), "true".equals(r.param("isReplay")) ? r.param("FID") : "");
		JSONArray page = Server.page(rows, (r.intParam("pageIndex") - 1) * PAGE, PAGE);
		for (int i = 0; i < page.length(); i++) {
			JSONObject c = new JSONObject(page.getJSONObject(i).toString());
			c.put("childCommentCount", comments(r.server, c.getString("bookID"), c.getString("id")).length());
			c.put("isZan", user != null && liked(r.server, user, c.getString("id")));
			page.put(i, c);
		}
		return Server.ok(page);
	}

	static boolean liked(Server s, JSONObject user, String commentID) throws Exception {
		JSONArray rows = s.table("bookCommentLikes");
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getString("user").equals(user.getString("name"))
					&& rows.getJSONObject(i).getString("commentID").equals(commentID))
				return true;
		return false;
	}

	/** A comment on the book (isComment, with its rate) or a reply to comment FID, by the session's user. */
	public static JSONObject NetWorkSendBookComments(Request r) throws Exception {
		JSONObject user = r.user();
		String text = r.param("commentsContext");
		if (user == null)
			return Server.fail("请先登录");
		if (r.server.find("books", "id", r.param("bookID")) == null || text == null || text.trim().isEmpty())
			return Server.fail("评论内容不能为空");
		boolean comment = "true".equals(r.param("isComment"));
		if (!comment && r.server.find("bookComments", "id", r.param("FID")) == null)
			return Server.fail("没有这条评论");
		r.server.insert("bookComments", new JSONObject().put("bookID", r.param("bookID"))
				.put("FID", comment ? "" : r.param("FID")).put("userName", user.getString("name"))
				.put("commentContent", text).put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.put("rate", comment ? r.intParam("rate") : 0).put("commentPraiseCount", 0));
		return Server.ok();
	}

	/** One like a user for a comment. */
	public static JSONObject BookCommentsZan(Request r) throws Exception {
		JSONObject user = r.user(), row = r.server.find("bookComments", "id", r.param("commentID"));
		if (user == null || row == null)
			return Server.fail(user == null ? "请先登录" : "没有这条评论");
		if (liked(r.server, user, row.getString("id")))
			return Server.fail("已经点过赞咯！");
		r.server.table("bookCommentLikes").put(new JSONObject().put("user", user.getString("name")).put("commentID", row.getString("id")));
		row.put("commentPraiseCount", row.getInt("commentPraiseCount") + 1);
		return Server.ok();
	}

	static JSONObject storeBook(Request r) throws Exception {
		JSONObject info = r.json("bookStoreInfo");
		return info == null ? null : r.server.find("books", "id", info.optString("id"));
	}

	/** BookStoreDetailActivity's book, given as bookStoreInfo and answered in it. */
	public static JSONObject NetWorkGetBookStoreDetail(Request r) throws Exception {
		JSONObject row = storeBook(r);
		return row == null ? Server.fail("没有这本书") : Server.ok().put("bookStoreInfo", book(r.server, row));
	}

	public static JSONObject NetWorkGetBookStoreIsBuy(Request r) throws Exception {
		JSONObject user = r.user(), row = storeBook(r);
		if (user == null || row == null)
			return Server.fail(user == null ? "请先登录" : "没有这本书");
		return Server.ok().put("bBuy", owns(r.server, user, row)).put("bookStoreInfo", book(r.server, row));
	}

	public static JSONObject NetWorkBuyBookStore(Request r) throws Exception {
		String error = buy(r.server, r.user(), storeBook(r));
		return error == null ? Server.ok().put("bBuy", true) : Server.fail(error);
	}
}
