package server;

import java.util.Base64;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import server.Server.Request;

/**
 * Stands in for the account part of the app's server: log-in (name and password, or the QQ
 * sign-in's openID), registration, the login check, Alipay orders, and what the Umeng stand-ins
 * send (shares, feedback). Seed: seed/account.json.
 */
public class Account {
	// 新用户的题库点数
	static final int TEST_POINTS = 10;

	/** The user as the app's Utils.UserInfo reads it, with a session. */
	static JSONObject user(Server s, JSONObject row) throws Exception {
		if (!row.has("session"))
			row.put("session", UUID.randomUUID().toString());
		return new JSONObject().put("mUserName", row.getString("name")).put("mSessionid", row.getString("session"))
				.put("mUserFace", s.file(row.getString("face"))).put("mUserPoint", row.getInt("points"))
				.put("mTestPoint", row.getInt("testPoints")).put("mUserID", row.getInt("id"));
	}

	static JSONObject newUser(Server s, String name) throws Exception {
		return s.insert("users", new JSONObject().put("name", name).put("face", "face.png").put("points", 0)
				.put("testPoints", TEST_POINTS));
	}

	/** userName and password, or openID (a QQ user's first sign-in makes the account). */
	public static JSONObject NetWorkLogin(Request r) throws Exception {
		JSONObject row;
		if (r.param("openID") != null) {
			row = r.server.find("users", "openID", r.param("openID"));
			if (row == null)
				row = newUser(r.server, "qq" + r.param("openID")).put("openID", r.param("openID"));
			row.put("sip", r.param("sip"));
		} else {
			row = r.server.find("users", "name", r.param("userName"));
			if (row == null || !row.optString("password").equals(r.param("password")))
				return Server.fail("用户名或密码错误");
		}
		row.put("session", UUID.randomUUID().toString());
		return Server.ok().put("user", user(r.server, row));
	}

	public static JSONObject NetWorkRegist(Request r) throws Exception {
		if (r.server.find("users", "name", r.param("userName")) != null)
			return Server.fail("用户名已存在");
		newUser(r.server, r.param("userName")).put("password", r.param("password")).put("email", r.param("email"))
				.put("sip", r.param("sip"));
		return Server.ok();
	}

	/** The saved name's user, refreshed (the app keeps only the name between starts). */
	public static JSONObject NetWorkCheckLogin(Request r) throws Exception {
		JSONObject row = r.server.find("users", "name", r.param("userName"));
		if (row == null)
			return Server.fail("用户不存在");
		return Server.ok().put("user", user(r.server, row));
	}

	/** A signed Alipay order for the user's top-up; it stays unpaid here. */
	public static JSONObject NetWorkGetKey(Request r) throws Exception {
		JSONObject user = r.user();
		if (user == null)
			return Server.fail("请先登录");
		JSONObject order = r.server.insert("orders", new JSONObject().put("user", user.getString("name"))
				.put("price", r.intParam("price")).put("detail", r.param("Detail")).put("paid", false));
		String info = "partner=\"stub\"&out_trade_no=\"" + order.getInt("id") + "\"&subject=\"" + r.param("Detail")
				+ "\"&total_fee=\"" + r.intParam("price") + "\"";
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec("stub-server".getBytes("UTF-8"), "HmacSHA256"));
		String sign = Base64.getEncoder().encodeToString(mac.doFinal(info.getBytes("UTF-8")));
		return Server.ok().put("key", info + "&sign=\"" + sign + "\"&sign_type=\"HMAC-SHA256\"");
	}

	/** share/add/&lt;appkey&gt;/&lt;entityKey&gt;/ from the Umeng share stand-in: its text fields and files. */
	public static JSONObject share(Request r) throws Exception {
		String[] path = r.path.split("/");
		JSONObject fields = new JSONObject();
		JSONArray files = new JSONArray();
		String body = new String(r.body, "ISO-8859-1");
		String boundary = "--" + group(r.contentType, "boundary=\"?([^\";]+)");
		for (String part : body.split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0)
				continue;
			String name = group(part.substring(0, head), "name=\"([^\"]*)\"");
			String file = group(part.substring(0, head), "filename=\"([^\"]*)\"");
			String content = part.substring(head + 4, part.length() - 2);
			if (file == null)
				fields.put(name, new String(content.getBytes("ISO-8859-1"), "UTF-8"));
			else
				files.put(new JSONObject().put("name", name).put("filename", file).put("size", content.length()));
		}
		r.server.insert("shares", new JSONObject().put("appkey", path[2]).put("entityKey", path[3])
				.put("fields", fields).put("files", files));
		return Server.ok();
	}

	private static String group(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		return m.find() ? m.group(1) : null;
	}

	/** The Umeng feedback stand-in's text. */
	public static JSONObject feedback(Request r) throws Exception {
		r.server.insert("feedback", new JSONObject().put("content", r.param("content")));
		return Server.ok();
	}
}
