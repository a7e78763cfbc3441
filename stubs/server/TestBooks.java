package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import server.Server.Request;

/**
 * Stands in for the test-book (测试图书) part of the app's server: the books with their filter,
 * likes, papers with their questions, self-tests, challenge scores and rankings, and comments.
 * Seed: seed/testBooks.json (testBooks, testPapers, testQuestions, testScores, testComments);
 * what requests change is kept in those tables and in testUpvotes and testSelfTests. The keys
 * of the answers are those the app's entities (com.tl.entity) parse.
 */
public class TestBooks {
	/** The books matching QueryParams ("" for all; else the JSON the grid's filter builds). */
	public static JSONObject GetAllBook(Request r) throws Exception {
		String q = r.param("QueryParams");
		JSONObject query = q == null || q.isEmpty() ? new JSONObject() : new JSONObject(q);
		int edu = Integer.parseInt(query.optString("Edu", "0"));
		JSONArray books = r.server.table("testBooks"), datas = new JSONArray();
		for (int i = 0; i < books.length(); i++) {
			JSONObject b = books.getJSONObject(i);
			if (oneOf(query.optString("SubjectID"), b.getString("Subject")) && oneOf(query.optString("Grade"), b.getString("TbGrade"))
					&& (edu == 0 || edu == b.getInt("Edu")) && b.getString("TbName").contains(query.optString("BookName")))
				datas.put(book(r, b));
		}
		return datas.length() == 0 ? Server.fail("没有符合条件的图书") : Server.ok(datas);
	}

	/** Whether value is one of the comma-separated list; blanks in it are no choice. */
	static boolean oneOf(String list, String value) {
		List<String> chosen = new ArrayList<String>();
		for (String s : list.split(","))
			if (!s.trim().isEmpty())
				chosen.add(s.trim());
		return chosen.isEmpty() || chosen.contains(value);
	}

	static JSONObject book(Request r, JSONObject b) throws Exception {
		int id = b.getInt("TbID"), papers = 0, done = 0;
		for (JSONObject p : rows(r, "testPapers", "BookID", id))
			if (p.getInt("DirectoryType") != 0) {
				papers++;
				done += rows(r, "testScores", "CatalogueID", p.getInt("DirectoryID")).size()
						+ rows(r, "testSelfTests", "DicID", p.getInt("DirectoryID")).size();
			}
		JSONArray shares = r.server.table("shares");
		int shared = 0;
		for (int i = 0; i < shares.length(); i++)
			if (shares.get(i).toString().contains("《" + b.getString("TbName") + "》"))
				shared++;
		JSONObject answer = new JSONObject(b.toString()).put("TbCount", papers).put("TbDoneNum", done)
				.put("TbUpvote", upvotes(r, "Book", id, null)).put("TbComments", rows(r, "testComments", "BookID", id).size())
				.put("Tbshare", shared).put("TbUpvoteState", upvotes(r, "Book", id, r.param("UserName")) > 0 ? "1" : "");
		answer.remove("Subject");
		answer.remove("Edu");
		return answer;
	}

	static int upvotes(Request r, String mark, int id, String user) throws Exception {
		int n = 0;
		for (JSONObject u : rows(r, "testUpvotes", "ID", id))
			if (u.getString("Mark").equals(mark) && (user == null || u.getString("UserName").equals(user)))
				n++;
		return n;
	}

	/** The rows of table whose key has value (compared as text). */
	static List<JSONObject> rows(Request r, String table, String key, Object value) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray rows = r.server.table(table);
		for (int i = 0; i < rows.length(); i++)
			if (String.valueOf(value).equals(rows.getJSONObject(i).opt(key) + ""))
				found.add(rows.getJSONObject(i));
		return found;
	}

	/** Mark ("Book"), ID and UserName: the user likes the item (once). */
	public static JSONObject AddUpvote(Request r) throws Exception {
		if (upvotes(r, r.param("Mark"), r.intParam("ID"), r.param("UserName")) == 0)
			r.server.table("testUpvotes").put(new JSONObject().put("Mark", r.param("Mark")).put("ID", r.intParam("ID"))
					.put("UserName", r.param("UserName")));
		return Server.ok();
	}

	public static JSONObject RemoveUpvote(Request r) throws Exception {
		JSONArray rows = r.server.table("testUpvotes");
		for (int i = rows.length() - 1; i >= 0; i--) {
			JSONObject u = rows.getJSONObject(i);
			if (u.getString("Mark").equals(r.param("Mark")) && u.getInt("ID") == r.intParam("ID")
					&& u.getString("UserName").equals(r.param("UserName")))
				rows.remove(i);
		}
		return Server.ok();
	}

	/** The papers (and descriptions) of testBookID, with their scores as UserName sees them. */
	public static JSONObject GetTBDirectoryByBookID(Request r) throws Exception {
		JSONArray datas = new JSONArray();
		String user = r.param("UserName");
		for (JSONObject p : rows(r, "testPapers", "BookID", r.intParam("testBookID"))) {
			List<JSONObject> scores = ranking(r, p.getInt("DirectoryID"));
			double sum = 0, mine = 0;
			int challenges = 0;
			for (JSONObject s : scores) {
				sum += s.getDouble("Score");
				if (s.getString("UserName").equals(user)) {
					mine = Math.max(mine, s.getDouble("Score"));
					challenges++;
				}
			}
			JSONObject d = new JSONObject(p.toString()).put("DirectoryUserName", scores.isEmpty() ? "" : scores.get(0).getString("UserName"))
					.put("DirectoryScore", scores.isEmpty() ? 0 : scores.get(0).getDouble("Score"))
					.put("DirectoryAV", scores.isEmpty() ? 0 : sum / scores.size()).put("DirectoryUserScore", mine)
					.put("DirectoryCS", challenges);
			for (JSONObject s : rows(r, "testSelfTests", "DicID", p.getInt("DirectoryID")))
				if (s.getString("UserName").equals(user))
					d.put("DirectorySelf", 1);
			datas.put(d.put("DirectoryID", p.getInt("DirectoryID") + ""));
		}
		return datas.length() == 0 ? Server.fail("该图书没有试卷") : Server.ok(datas);
	}

	/** The challenge scores of a paper, best first (equal scores: the quicker first). */
	static List<JSONObject> ranking(Request r, int paper) throws Exception {
		List<JSONObject> scores = rows(r, "testScores", "CatalogueID", paper);
		Collections.sort(scores, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = Double.compare(b.optDouble("Score"), a.optDouble("Score"));
				return c != 0 ? c : a.optInt("TotalTime") - b.optInt("TotalTime");
			}
		});
		return scores;
	}

	/** The questions of paper DicID, in order. */
	public static JSONObject GetQuestionByDicID(Request r) throws Exception {
		List<JSONObject> questions = rows(r, "testQuestions", "DicID", r.param("DicID"));
		Collections.sort(questions, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return a.optInt("TtNum") - b.optInt("TtNum");
			}
		});
		return Server.ok(new JSONArray(questions));
	}

	/** DicID, UserName: the user takes the paper as a self-test, which rules out its challenge. */
	public static JSONObject SetSelfTest(Request r) throws Exception {
		for (JSONObject s : rows(r, "testSelfTests", "DicID", r.param("DicID")))
			if (s.getString("UserName").equals(r.param("UserName")))
				return Server.ok();
		r.server.table("testSelfTests").put(new JSONObject().put("DicID", r.param("DicID")).put("UserName", r.param("UserName")));
		return Server.ok();
	}

	/** A challenge's score (CatalogueID, BookID, Score, UserName, TotalTime); answers its rank. */
	public static JSONObject SendTestSorce(Request r) throws Exception {
		JSONObject row = new JSONObject().put("CatalogueID", r.intParam("CatalogueID")).put("BookID", r.intParam("BookID"))
				.put("UserName", r.param("UserName")).put("Score", r.intParam("Score")).put("TotalTime", r.intParam("TotalTime"))
				.put("ChallengeTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		r.server.table("testScores").put(row);
		return Server.ok().put("csRanking", ranking(r, r.intParam("CatalogueID")).indexOf(row) + 1);
	}

	/** The ranking of paper CatalogueID. */
	public static JSONObject GetTopByDicID(Request r) throws Exception {
		JSONArray datas = new JSONArray();
		for (JSONObject s : ranking(r, r.intParam("CatalogueID")))
			datas.put(new JSONObject(s.toString()).put("ListTop", datas.length() + 1));
		return Server.ok(datas);
	}

	/** The comments of BookID, newest first; Share counts a comment's replies. */
	public static JSONObject GetAllComments(Request r) throws Exception {
		List<JSONObject> comments = rows(r, "testComments", "BookID", r.intParam("BookID"));
		JSONArray datas = new JSONArray();
		for (int i = comments.size() - 1; i >= 0; i--) {
			JSONObject c = comments.get(i);
			datas.put(new JSONObject(c.toString()).put("ID", c.getInt("id")).put("Share", rows(r, "testComments", "ParentId", c.getInt("id")).size()));
		}
		return Server.ok(datas);
	}

	/** BookID, UserName, CommentsContent, ParentId (0 for a comment, else the comment replied to). */
	public static JSONObject AddComments(Request r) throws Exception {
		if (r.server.find("users", "name", r.param("UserName")) == null)
			return Server.fail("请先登录");
		if (r.param("CommentsContent") == null || r.param("CommentsContent").trim().isEmpty())
			return Server.fail("评论不能为空！");
		r.server.insert("testComments", new JSONObject().put("BookID", r.intParam("BookID")).put("UserName", r.param("UserName"))
				.put("CommentsContent", r.param("CommentsContent")).put("ParentId", r.intParam("ParentId")).put("Upvote", 0)
				.put("CommentsTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		return Server.ok();
	}
}
