/*
 * Each server call is a NetWorkTask subclass whose public instance fields are its parameters. add
 * and json encode those fields on the way out, and value converts reply values into each field's
 * declared type. login stores the user for the two login tasks. Callers set fields, attach a
 * listener and call execute once; the listener then reads the filled task.
 */
package com.tl.utility;

import android.os.AsyncTask;

import com.tl.entity.BookTestInfo;
import com.tl.entity.BookTestQuestionInfo;
import com.tl.entity.TestBookDirectoryInfo;
import com.tl.entity.TestCommentsInfo;
import com.tl.entity.TopInfo;
import com.tl.utility.Utils.AppreciationBookInfo;
import com.tl.utility.Utils.AppreciationCodeInfo;
import com.tl.utility.Utils.AppreciationContentInfo;
import com.tl.utility.Utils.AppreciationServiceInfo;
import com.tl.utility.Utils.BookCommentsInfo;
import com.tl.utility.Utils.BookStoreCategoryNew;
import com.tl.utility.Utils.BookStoreInfo;
import com.tl.utility.Utils.BookStoreInfoNew;
import com.tl.utility.Utils.KnowledgePoint;
import com.tl.utility.Utils.NewsCommentsInfo;
import com.tl.utility.Utils.NewsInfo;
import com.tl.utility.Utils.TestInfo;
import com.tl.utility.Utils.TingInfo;
import com.tl.utility.Utils.TingResultInfo;
import com.tl.utility.Utils.UserInfo;
import com.tl.utility.Utils.XueKeAndShengFenInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HOST_URL must end with a slash, since task names and "files/" are appended to it directly.
 * YX_TEST_HOST_URL is computed once when the class loads, so a later change to HOST_URL leaves it
 * as it was.
 */
public class NetWork {
	// 每页条数
	public static int RequestCount = 10;
	// 服务器地址，设置项：系统属性 tl.server
	public static String HOST_URL = System.getProperty("tl.server", "http://127.0.0.1:8765/");
	// 试卷图片地址前缀
	public static String YX_TEST_HOST_URL = HOST_URL + "files/";

	/**
	 * One request per task: a POST to HOST_URL + the task's class name, whose form holds data as
	 * given, each public field of the task (objects as JSON) and the logged-in user's name and
	 * session. The answer {code, error, datas:[...], ...} fills mCode, error, datas (items of the
	 * task's class) and the task's fields of the same names. The listener is read when the task
	 * finishes, on the UI thread.
	 */
	public static class NetWorkTask extends AsyncTask<Void, Void, Void> {
		public interface OnFinishedListener {
			void onFinished(NetWorkTask task);
		}

		public interface SetZanStateListener {
			void onFinished(String commentsID, String userName, boolean isZan);
		}

		/**
		 * Raw because each subclass fills it with its own item class. It stays null unless the
		 * task has an item class and the reply holds a "datas" array, and a failed request resets
		 * it to null.
		 */
		@SuppressWarnings("rawtypes")
		public ArrayList datas;
		public int mCode;
		public String error;
		public Object userInfo;
		public int isBuy;
		/**
		 * Placed at the start of the body, before the fields, so it must already be URL-encoded
		 * name=value pairs joined by &.
		 */
		public String data;
		private OnFinishedListener mListener;
		/**
		 * The type of each element of the reply's "datas" array; tasks built with the no-argument
		 * constructor leave it null and never fill datas.
		 */
		private Class<?> mItem;

		public NetWorkTask() {
		}

		NetWorkTask(Class<?> item) {
			mItem = item;
		}

		public void setOnFinishedListener(OnFinishedListener listener) {
			mListener = listener;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				StringBuilder form = new StringBuilder(data == null ? "" : data);
				// getFields returns the public fields of the subclass and its supertypes. Those
				// declared in NetWorkTask itself and static constants such as GET_TOP_NEWS are
				// skipped, and add drops null values.
				for (Field f : getClass().getFields())
					if (f.getDeclaringClass() != NetWorkTask.class && !Modifier.isStatic(f.getModifiers()))
						add(form, f.getName(), f.get(this));
				// When someone is logged in, every request carries their user name and session, so
				// callers never set them.
				UserInfo user = Utils.GetUserInfo();
				if (user != null) {
					add(form, "user", user.mUserName);
					add(form, "session", user.mSessionid);
				}
				// The path is the class name: NetWorkGetNews posts to HOST_URL + "NetWorkGetNews",
				// so renaming a subclass changes the endpoint it calls.
				HttpURLConnection c = (HttpURLConnection) new URL(HOST_URL + getClass().getSimpleName()).openConnection();
				// Timeouts are in milliseconds; a timeout throws into the catch below like any
				// other failure.
				c.setConnectTimeout(5000);
				c.setReadTimeout(10000);
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = c.getOutputStream();
				os.write(form.toString().getBytes("UTF-8"));
				os.close();
				// For an HTTP error status getInputStream throws, so the reply body is read only
				// on success.
				InputStream is = c.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int len; (len = is.read(buf)) > 0;)
					bos.write(buf, 0, len);
				is.close();
				answer(new JSONObject(bos.toString("UTF-8")));
			} catch (Exception e) {
				e.printStackTrace();
				mCode = 0;
				datas = null;
				error = "网络连接失败";
			}
			return null;
		}

		/**
		 * Runs on the background thread inside doInBackground's try, so a conversion error fails
		 * the whole request, and overrides must call super first. Only fields whose names appear
		 * in the reply are written, and an object field already set for the request is filled in
		 * place.
		 */
		@SuppressWarnings("unchecked")
		void answer(JSONObject a) throws Exception {
			mCode = a.optInt("code");
			error = a.optString("error", null);
			isBuy = a.optInt("isBuy");
			JSONArray list = a.optJSONArray("datas");
			if (mItem != null && list != null) {
				datas = new ArrayList<Object>();
				for (int i = 0; i < list.length(); i++)
					datas.add(value(mItem, list.get(i), null));
			}
			// 回答的 code 是结果，不是任务的 code 字段（验证码）
			for (Field f : getClass().getFields())
				if (f.getDeclaringClass() != NetWorkTask.class && !Modifier.isStatic(f.getModifiers()) && a.has(f.getName())
						&& !f.getName().equals("code"))
					f.set(this, value(f.getGenericType(), a.get(f.getName()), f.get(this)));
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the UI thread, so the listener may touch views; without a
			// listener the result is dropped.
			if (mListener != null)
				mListener.onFinished(this);
		}
	}

	/**
	 * Skips null values: an unset String or object field is not sent, while primitives always are,
	 * as 0 or false by default. Example: with form "a=1", add(form, "key", "x y") appends
	 * "&key=x+y".
	 */
	static void add(StringBuilder form, String name, Object value) throws Exception {
		if (value == null)
			return;
		if (form.length() > 0)
			form.append('&');
		form.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(json(value).toString(), "UTF-8"));
	}

	/** A request value: strings, numbers and booleans as they are, lists and objects as JSON. */
	static Object json(Object o) throws Exception {
		// Null can only arrive here from inside a list or object, where it becomes JSON null,
		// because add has already dropped a top-level null.
		if (o == null)
			return JSONObject.NULL;
		if (o instanceof String || o instanceof Number || o instanceof Boolean)
			return o;
		if (o instanceof Collection) {
			JSONArray a = new JSONArray();
			for (Object e : (Collection<?>) o)
				a.put(json(e));
			return a;
		}
		JSONObject j = new JSONObject();
		for (Field f : o.getClass().getFields())
			if (!Modifier.isStatic(f.getModifiers()))
				j.put(f.getName(), json(f.get(o)));
		return j;
	}

	/**
	 * An answer value as the field's type; an object is filled in place when there is one, and by
	 * its own parse(JSONObject) where it has one.
	 */
	@SuppressWarnings("unchecked")
	static Object value(Type type, Object v, Object current) throws Exception {
		// For a List<TingInfo> field, the raw List picks the branch below and the argument
		// TingInfo types each element; a plain class is used as it is.
		Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
		if (v == JSONObject.NULL)
			return null;
		if (c == String.class)
			return v.toString();
		// Numbers are cast, so 2.7 in the reply stores 2 in an int field, while a quoted "3"
		// throws and fails the request.
		if (c == int.class || c == Integer.class)
			return ((Number) v).intValue();
		if (c == double.class)
			return ((Number) v).doubleValue();
		if (c == boolean.class)
			return (Boolean) v;
		// A List field must declare its element type, and the reply value must be a JSON array.
		if (List.class.isAssignableFrom(c)) {
			Type item = ((ParameterizedType) type).getActualTypeArguments()[0];
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < ((JSONArray) v).length(); i++)
				list.add(value(item, ((JSONArray) v).get(i), null));
			return list;
		}
		// Reusing the current object keeps the request values that the reply does not mention. A
		// new instance needs a public no-argument constructor.
		Object o = current != null ? current : c.newInstance();
		try {
			// A public parse(JSONObject) on the class takes over completely, and an exception
			// inside it fails the request. Only when there is none are public instance fields
			// copied by name, recursively.
			c.getMethod("parse", JSONObject.class).invoke(o, v);
		} catch (NoSuchMethodException e) {
			for (Field f : c.getFields())
				if (!Modifier.isStatic(f.getModifiers()) && ((JSONObject) v).has(f.getName()))
					f.set(o, value(f.getGenericType(), ((JSONObject) v).get(f.getName()), f.get(o)));
		}
		return o;
	}

	/** Logs in the user of the answer, keeping the name for the next start. */
	static void login(JSONObject a) throws Exception {
		// Runs inside answer on the background thread, before the listener. With code 1 the reply
		// must hold a "user" object; otherwise getJSONObject throws and the login counts as
		// failed.
		if (a.optInt("code") != 1)
			return;
		UserInfo user = (UserInfo) value(UserInfo.class, a.getJSONObject("user"), null);
		Utils.UserLogin(user);
		Utils.setUser(Utils.sContext, user.mUserName);
	}

	public static class NetWorkSelf extends NetWorkTask {
		NetWorkSelf(Class<?> item) {
			super(item);
		}
	}

	// 账户
	public static class NetWorkLogin extends NetWorkTask {
		public String userName, password; // 账号登录
		public String openID, sip; // QQ登录

		/**
		 * answer runs before onPostExecute, so Utils.UserLogin has already been called when
		 * LoginActivity's listener sees code 1.
		 */
		@Override
		void answer(JSONObject a) throws Exception {
			super.answer(a);
			login(a);
		}
	}

	public static class NetWorkRegist extends NetWorkTask {
		public String userName, password, email, sip;
	}

	public static class NetWorkCheckLogin extends NetWorkTask {
		public String userName;

		@Override
		void answer(JSONObject a) throws Exception {
			super.answer(a);
			login(a);
		}
	}

	/**
	 * Detail, price and key are sent with the request, and each is replaced when the reply has a
	 * key of the same name.
	 */
	public static class NetWorkGetKey extends NetWorkTask {
		public String Detail;
		public int price;
		public String key;
	}

	// 增值、正版验证
	public static class NetWorkGetAppreciationBook extends NetWorkTask {
		public int PageIndex, PageSize;
		public String Key, FWM;
		// 学生身份：书单按它选（调用方不设）
		public int identity = Utils.identity;

		/**
		 * Field initializers run here, so identity is copied from Utils.identity when the task is
		 * built; a later change there does not reach a task that already exists.
		 */
		public NetWorkGetAppreciationBook() {
			super(AppreciationBookInfo.class);
		}
	}

	public static class NetWorkGetMyAppreciationBook extends NetWorkTask {
		public int PageIndex, PageSize = RequestCount;

		public NetWorkGetMyAppreciationBook() {
			super(AppreciationCodeInfo.class);
		}
	}

	public static class NetWorkVertifyCode extends NetWorkTask {
		/**
		 * The verdict comes back in mCode and error; answer never writes a field called code.
		 */
		public String code;
	}

	public static class NetWorkVertifyBook extends NetWorkTask {
		public String code;
		/**
		 * Object fields are sent as JSON of their public fields, and are refilled in place where
		 * the reply has the same key.
		 */
		public XueKeAndShengFenInfo xueke, shenfen;
		public AppreciationBookInfo bookInfo;
	}

	public static class NetWorkGetXueKeAndShengFen extends NetWorkTask {
		/**
		 * Null lists are not sent. Reply arrays named "xuekes" and "shenfens" become new lists of
		 * XueKeAndShengFenInfo through value.
		 */
		public ArrayList<XueKeAndShengFenInfo> xuekes, shenfens;
	}

	public static class NetWorkGetAppreciationServiceByBook extends NetWorkTask {
		public AppreciationBookInfo info;
		public String XK, SF;

		public NetWorkGetAppreciationServiceByBook() {
			super(AppreciationServiceInfo.class);
		}
	}

	public static class NetWorkGetAppreciationContent extends NetWorkTask {
		public AppreciationServiceInfo info;
		public int PageIndex, PageSize;
		public String XK, SF;

		public NetWorkGetAppreciationContent() {
			super(AppreciationContentInfo.class);
		}
	}

	public static class NetWorkGetPoint extends NetWorkTask {
		public String code;
		public int TotalPoint;
	}

	// i听
	public static class NetWorkGetTingList extends NetWorkTask {
		public int index, count, identity;

		public NetWorkGetTingList() {
			super(TingInfo.class);
		}
	}

	public static class NetWorkSearchTingList extends NetWorkTask {
		public int index, count;
		public String key;

		public NetWorkSearchTingList() {
			super(TingInfo.class);
		}
	}

	public static class NetWorkGetTingIsBuy extends NetWorkTask {
		public TingInfo tingInfo;
		/**
		 * A primitive, so it is always sent (false unless set) and is overwritten by a "bBuy" key
		 * in the reply.
		 */
		public boolean bBuy;
	}

	public static class NetWorkBuyTing extends NetWorkTask {
		public TingInfo tingInfo;
		public boolean bBuy;
	}

	public static class NetWorkGetTingDetail extends NetWorkTask {
		public TingInfo tingInfo;
	}

	public static class NetWorkCommitTingResult extends NetWorkTask {
		public TingInfo tingInfo;
		public TingResultInfo tingResultInfo;
	}

	public static class NetWorkMyTingList extends NetWorkSelf {
		public int index, count;

		public NetWorkMyTingList() {
			super(TingInfo.class);
		}
	}

	public static class NetWorkGetTingResultList extends NetWorkSelf {
		public int index, count;

		public NetWorkGetTingResultList() {
			super(TingResultInfo.class);
		}
	}

	// 题库
	public static class NetWorkGetKnowlegePoint extends NetWorkTask {
		public NetWorkGetKnowlegePoint() {
			super(KnowledgePoint.class);
		}
	}

	public static class NetWorkGetRandomTestNew extends NetWorkSelf {
		public NetWorkGetRandomTestNew() {
			super(TestInfo.class);
		}
	}

	public static class NetWorkAddWrongTest extends NetWorkTask {
		public TestInfo info;
	}

	public static class NetWorkSetUserTestPoint extends NetWorkTask {
		public int point;
	}

	public static class NetWorkMyTestList extends NetWorkTask {
		public int index, count, type;

		public NetWorkMyTestList() {
			super(TestInfo.class);
		}
	}

	// 考试快讯
	public static class NetWorkGetNews extends NetWorkTask {
		/**
		 * Static, so neither sent nor filled; these are the values for type.
		 */
		public static final int GET_TOP_NEWS = 1, GET_NEWS_LIST = 2;
		public int type, identity;

		public NetWorkGetNews() {
			super(NewsInfo.class);
		}
	}

	public static class NetWorkGetNewsDetail extends NetWorkTask {
		public int indentity;

		public NetWorkGetNewsDetail() {
			super(NewsInfo.class);
		}
	}

	public static class NetWorkGetCommentsList extends NetWorkTask {
		public int indentity;

		public NetWorkGetCommentsList() {
			super(NewsCommentsInfo.class);
		}
	}

	public static class NetWorkGetReplay extends NetWorkTask {
		public int indentity;

		public NetWorkGetReplay() {
			super(NewsCommentsInfo.class);
		}
	}

	/** Calls its listener once with the comment and user of data, also when the request fails. */
	public static class NetWorkIsZanOrNot extends NetWorkTask {
		public int indentity;
		private SetZanStateListener mZanListener;
		/**
		 * Set from the reply's "isZan" on the background thread; stays false when the request
		 * fails.
		 */
		private boolean mZan;

		public void setZanStateListener(SetZanStateListener listener) {
			mZanListener = listener;
		}

		@Override
		void answer(JSONObject a) throws Exception {
			super.answer(a);
			mZan = a.optBoolean("isZan");
		}

		@Override
		protected void onPostExecute(Void result) {
			// The comment and user handed to the listener are parsed back out of data, so data
			// must be set before execute. A pair missing from data gives null.
			String commentID = null, user = null;
			for (String kv : data.split("&")) {
				// Limit 2 keeps any '=' inside the value; a pair without '=' fails on p[1] and is
				// skipped by the empty catch.
				String[] p = kv.split("=", 2);
				try {
					if (p[0].equals("commentID"))
						commentID = URLDecoder.decode(p[1], "UTF-8");
					else if (p[0].equals("PommentID"))
						user = URLDecoder.decode(p[1], "UTF-8");
				} catch (Exception e) {
				}
			}
			if (mZanListener != null)
				mZanListener.onFinished(commentID, user, mZan);
		}
	}

	public static class NetWorkZan extends NetWorkTask {
		public int indentity;
	}

	public static class NetWorkSendComments extends NetWorkTask {
		public int indentity;
	}

	// 书城
	public static class GetTopBookInfo extends NetWorkTask {
		public GetTopBookInfo() {
			super(BookStoreInfoNew.class);
		}
	}

	public static class NetWorkGetBookCategory extends NetWorkTask {
		public NetWorkGetBookCategory() {
			super(BookStoreCategoryNew.class);
		}
	}

	public static class GetCategoryBook extends NetWorkTask {
		public String bookCategoryID;

		public GetCategoryBook() {
			super(BookStoreInfoNew.class);
		}
	}

	public static class NetWorkGetBookStoreListNew extends NetWorkTask {
		public String id;
		public int count = RequestCount;
		public int index; // 从1起

		public NetWorkGetBookStoreListNew() {
			super(BookStoreInfoNew.class);
		}
	}

	public static class NetWorkSearchBook extends NetWorkTask {
		public int index, count; // index 从1起
		public String key;

		public NetWorkSearchBook() {
			super(BookStoreInfoNew.class);
		}
	}

	public static class NetWorkGetBookDetail extends NetWorkTask {
		public String id;

		public NetWorkGetBookDetail() {
			super(BookStoreInfoNew.class);
		}
	}

	public static class BookZan extends NetWorkTask {
		public String bookID;
		public int tag; // 1 赞 2 分享
	}

	public static class IsBuy extends NetWorkTask {
		public String bookID, userID;
	}

	public static class BuyBook extends NetWorkTask {
		public String bookID, userID;
	}

	public static class GetAllBookComment extends NetWorkTask {
		public String bookID, FID;
		public int pageIndex; // 从1起
		public boolean isReplay;

		public GetAllBookComment() {
			super(BookCommentsInfo.class);
		}
	}

	public static class NetWorkSendBookComments extends NetWorkTask {
		public String bookID, FID, userName, commentsContext;
		public int rate;
		public boolean isComment;
	}

	public static class BookCommentsZan extends NetWorkTask {
		public String commentID;
	}

	public static class NetWorkGetBookStoreDetail extends NetWorkTask {
		public BookStoreInfo bookStoreInfo;
	}

	public static class NetWorkGetBookStoreIsBuy extends NetWorkTask {
		public BookStoreInfo bookStoreInfo;
		public boolean bBuy;
	}

	public static class NetWorkBuyBookStore extends NetWorkTask {
		public BookStoreInfo bookStoreInfo;
		public boolean bBuy;
	}

	/**
	 * Sends only data, user and session; with no item class, datas stays null.
	 */
	public static class NetWorkMyBookList extends NetWorkTask {
	}

	// 测试图书
	public static class GetAllBook extends NetWorkTask {
		public String QueryParams, UserName;

		public GetAllBook() {
			super(BookTestInfo.class);
		}
	}

	public static class GetTBDirectoryByBookID extends NetWorkTask {
		public int testBookID;
		public String UserName;

		public GetTBDirectoryByBookID() {
			super(TestBookDirectoryInfo.class);
		}
	}

	public static class GetQuestionByDicID extends NetWorkTask {
		public String DicID;

		public GetQuestionByDicID() {
			super(BookTestQuestionInfo.class);
		}
	}

	public static class SetSelfTest extends NetWorkTask {
		public String DicID, UserName;
	}

	public static class SendTestSorce extends NetWorkTask {
		/**
		 * Every int here is always sent, as 0 when unset, and csRanking is also updated if the
		 * reply has that key.
		 */
		public int CatalogueID, BookID, Score, UserID, TotalTime;
		public String UserName;
		public int csRanking;
	}

	public static class GetTopByDicID extends NetWorkTask {
		public int CatalogueID;

		public GetTopByDicID() {
			super(TopInfo.class);
		}
	}

	public static class GetAllComments extends NetWorkTask {
		public int BookID;

		public GetAllComments() {
			super(TestCommentsInfo.class);
		}
	}

	public static class AddComments extends NetWorkTask {
		public int BookID, ParentId;
		public String UserName, CommentsContent;
	}

	public static class AddUpvote extends NetWorkTask {
		public String Mark, UserName;
		public int ID;
	}

	public static class RemoveUpvote extends NetWorkTask {
		public String Mark, UserName;
		public int ID;
	}
}
