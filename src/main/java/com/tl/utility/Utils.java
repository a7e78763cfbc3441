/*
 * Holds the app's process-wide state and helpers: the logged-in user, small preferences, the
 * on-disk layout for books, covers, listening audio and content, plus network, bitmap and unit
 * helpers. The nested classes are plain data holders filled elsewhere; the Serializable ones can
 * be written with Java serialization, which the bookshelf list does. Every preference call goes
 * through prefs, which also records the application context in sContext. All file paths hang under
 * getRoot through folder, which creates the directory on each call, so callers never need to
 * create it first. Network helpers block the calling thread and report any failure as null.
 */
package com.tl.utility;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.tl.tianli100.LoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utils {
	// 0 未选择 1 初中 2 高中
	public static int identity;
	/**
	 * Null means nobody is logged in; UserLogin sets it, UserLogout clears it, and showLogin tests
	 * it.
	 */
	private static UserInfo sUserInfo;
	// 最近一次传入的应用上下文，登录任务用它保存用户名
	static Context sContext;

	public static class UserInfo {
		public String mUserName;
		public String mSessionid; // null: 离线浏览，等服务器确认
		public String mUserFace;
		public int mUserPoint; // 消费点
		public int mTestPoint; // 题库点数
		public int mUserID;
	}

	public static class TestItemInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String text;
		public ArrayList<String> images;
		public ArrayList<Integer> imageWidths;
		public ArrayList<Integer> imageHeights;
	}

	public static class TestInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String qID; // null: 暂无更多题目
		public TestItemInfo title;
		public ArrayList<TestItemInfo> answers;
		public int result; // 正确选项，从0起
		public String explain;
		public String explain_img;
	}

	public static class TingInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public int id;
		public String title;
		public int point;
		public int down;
		public String subtitle;
		public String audio;
		public ArrayList<TestInfo> testInfos;
	}

	public static class TingResultInfo {
		public String listenid;
		public String title;
		public int count;
		public int rightnum;
	}

	public static class NewsInfo {
		public int ID;
		public String news_title;
		public String news_summary;
		public String news_date; // yyyy/MM/dd HH:mm:ss
		public String news_comments;
		public String news_Maxpic_uri;
		public String news_MinPic_uri;
		public String auther;
		public String news_content;
		public String newsPCUrl;
	}

	public static class NewsCommentsInfo {
		public String commentsID;
		public String PCommentsID; // 回复：评论ID-用户名
		public String userName;
		public String content;
		public String date;
		public String good;
		public boolean isZan;
	}

	public static class KnowledgePoint {
		public String id;
		public String id1; // 父知识点ID，顶层为空
		public String name;
		public String count;
		/**
		 * Starts as an empty list, so a point without children iterates as empty rather than null.
		 */
		public ArrayList<KnowledgePoint> subPoint = new ArrayList<KnowledgePoint>();
		public boolean subPointShow;
		public int difficulty;
	}

	public static class BookStoreInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String bookname;
		public String author;
		public int down;
		public int point;
		public String image;
		public String intro;
		public String trial;
		public String bookurl;
	}

	public static class BookStoreInfoNew extends BookStoreInfo {
		/**
		 * The bookshelf file holds a serialized list of these; with the fixed id, adding fields
		 * still reads old files, but an incompatible change makes getLocalBookInfo fail and return
		 * an empty shelf.
		 */
		private static final long serialVersionUID = 1L;
		public String id;
		public String downLoadurl;
		public String topPic;
		public int star;
		public String area;
		public String publicdate;
		public String price;
		public int praiseCounts;
		public int commentsCounts;
		public int shareCounts;
		public String outline;
	}

	public static class BookStoreCategory {
	}

	public static class BookStoreCategoryNew implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String name;
		public ArrayList<BookStoreInfoNew> bookStoreInfos;
	}

	public static class BookCommentsInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String userName;
		public String commentContent;
		public String date; // yyyy-MM-dd HH:mm:ss
		public int rate;
		public int childCommentCount;
		public int commentPraiseCount;
		public boolean isShowReplay;
		public boolean isZan;
	}

	public static class XueKeAndShengFenInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String MC;
	}

	public static class AppreciationBookInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String TSID;
		public String TSMC;
		public String TSJC;
		public String TSFM;
		public String SYNF;
		public String BBNF;
		public boolean ISFWM; // 需要验证码
		public ArrayList<XueKeAndShengFenInfo> SYSF;
	}

	public static class AppreciationCodeInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String TSID;
		public String TSMC;
		public String TSJC;
		public String TSFM;
		public String SYNF;
		public String BBNF;
		public String FWM;
		public String XK;
		public String SF;
		public boolean SFYZ; // 已领取增值
	}

	public static class AppreciationContentInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String NRID;
		public String TSID;
		public String TSMC;
		public String FWXID;
		public String FWXMC;
		public String STMC;
		public String LJDZ;
		public int iTingID;
	}

	public static class AppreciationServiceInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String FWXID;
		public String FWXMC;
		public int FWNRSL;
		public String TPLJ;
		/**
		 * Initialised empty, so content can be added without a null check.
		 */
		public ArrayList<AppreciationContentInfo> mInfos = new ArrayList<AppreciationContentInfo>();
	}

	// 用户
	public static UserInfo GetUserInfo() {
		return sUserInfo;
	}

	public static void UserLogin(UserInfo info) {
		sUserInfo = info;
	}

	public static void UserLogout() {
		sUserInfo = null;
	}

	private static SharedPreferences prefs(Context context) {
		// Keeps the application context rather than the caller's, so sContext never holds an
		// activity; every preference read or write refreshes it.
		sContext = context.getApplicationContext();
		return sContext.getSharedPreferences("Utils", Context.MODE_PRIVATE);
	}

	/** The saved user name, "" when nobody is logged in. */
	public static String getUser(Context context) {
		return prefs(context).getString("user", "");
	}

	public static void setUser(Context context, String user) {
		// commit writes synchronously, so a following read or a process exit sees the new value.
		prefs(context).edit().putString("user", user).commit();
	}

	/** True when logged in; otherwise opens LoginActivity. */
	public static boolean showLogin(Context context) {
		if (sUserInfo != null)
			return true;
		// The caller gets false and must stop its action; the login screen is only started here,
		// not awaited.
		context.startActivity(new Intent(context, LoginActivity.class));
		return false;
	}

	public static void getIdentity(Context context) {
		// Loads into the static identity field; setIdentity stores that field, so callers assign
		// Utils.identity first and then call setIdentity.
		identity = prefs(context).getInt("identity", 0);
	}

	public static void setIdentity(Context context) {
		prefs(context).edit().putInt("identity", identity).commit();
	}

	public static boolean getPush(Context context) {
		// Defaults to true when never set.
		return prefs(context).getBoolean("push", true);
	}

	public static void setPush(Context context, boolean push) {
		prefs(context).edit().putBoolean("push", push).commit();
	}

	// 文件夹
	public static String getRoot() {
		// Always ends in "/", so names can be appended directly.
		return Environment.getExternalStorageDirectory().getPath() + "/tl/";
	}

	private static String folder(String name) {
		File f = new File(getRoot() + name);
		// mkdirs returns false when the folder already exists; the result is ignored, so repeated
		// calls are harmless.
		f.mkdirs();
		// File.getPath drops the trailing slash, so it is added back; folder("book") gives
		// getRoot()+"book/".
		return f.getPath() + "/";
	}

	private static String name(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	private static String ext(String url) {
		String n = name(url);
		// Includes the dot and uses only the last one: "b.pdf" gives ".pdf", "x.tar.gz" gives
		// ".gz", "readme" gives "".
		return n.contains(".") ? n.substring(n.lastIndexOf('.')) : "";
	}

	public static void CreatAllFolder() {
		folder("book");
		folder("face");
		folder("ting");
		folder("content");
	}

	public static String GetBookStoreFilePath(String url) {
		// Files are keyed by the url's last segment alone, so two urls ending in the same name map
		// to one file.
		return folder("book") + name(url);
	}

	public static File[] getBooks() {
		return new File(folder("book")).listFiles();
	}

	/** The cached cover of this image url, null when it is not cached yet. */
	public static String getLocalBookFace(String url) {
		File f = new File(folder("face") + name(url));
		// Same naming as loadBookFace writes, so a cover found here is one fetched earlier.
		return f.exists() ? f.getPath() : null;
	}

	/** Fetches and caches the book's cover, then shows it on view (may be null). */
	public static void loadBookFace(final BookStoreInfoNew info, final ImageView view) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				// Runs on the background thread, since GetUrlByte blocks on the network.
				byte[] data = GetUrlByte(info.image);
				if (data == null)
					return null;
				try {
					OutputStream os = new FileOutputStream(folder("face") + name(info.image));
					os.write(data);
					os.close();
				} catch (IOException e) {
					// A failed cache write is only logged; the downloaded bytes are still decoded
					// and shown.
					e.printStackTrace();
				}
				// Returns null when the bytes are not a decodable image, and onPostExecute then
				// leaves the view alone.
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			}

			@Override
			protected void onPostExecute(Bitmap bmp) {
				// onPostExecute runs on the main thread, so the view may be touched here.
				if (view != null && bmp != null)
					view.setImageBitmap(bmp);
			}
		}.execute();
	}

	private static File bookList() {
		// A single file named "books" beside the "book" folder, holding the serialized bookshelf
		// list.
		return new File(getRoot() + "books");
	}

	/** The bookshelf: the books recorded as downloaded. */
	@SuppressWarnings("unchecked")
	public static ArrayList<BookStoreInfoNew> getLocalBookInfo() {
		try {
			ObjectInputStream is = new ObjectInputStream(new FileInputStream(bookList()));
			ArrayList<BookStoreInfoNew> list = (ArrayList<BookStoreInfoNew>) is.readObject();
			is.close();
			return list;
		} catch (Exception e) {
			// Any failure, including the file not existing yet before the first download, gives an
			// empty list.
			return new ArrayList<BookStoreInfoNew>();
		}
	}

	/** Whether the book's file is on disk; a downloaded book is recorded on the bookshelf. */
	public static boolean isDownLoad(BookStoreInfoNew info) {
		// Beyond the check, a present file also rewrites the bookshelf: entries with the same
		// downLoadurl are dropped and this info is appended, so the shelf holds each book once,
		// most recently checked last.
		if (!new File(GetBookStoreFilePath(info.downLoadurl)).exists())
			return false;
		ArrayList<BookStoreInfoNew> list = getLocalBookInfo();
		// Walks backwards so removing index i does not shift entries still to be visited.
		for (int i = list.size() - 1; i >= 0; i--)
			if (info.downLoadurl.equals(list.get(i).downLoadurl))
				list.remove(i);
		list.add(info);
		try {
			ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(bookList()));
			os.writeObject(list);
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	public static String GetTingChildPath(TingInfo info) {
		// The per-item folder, e.g. id 7 gives getRoot()+"ting/7/", distinct from the file path
		// below.
		return folder("ting/" + info.id);
	}

	public static String GetTingChildFilePath(TingInfo info) {
		// E.g. id 7 with audio ".../a.mp3" gives getRoot()+"ting/7.mp3".
		return folder("ting") + info.id + ext(info.audio);
	}

	public static String GetExaminationChildPath(AppreciationContentInfo info) {
		return folder("content/" + info.NRID);
	}

	public static String GetExaminationChildFilePath(AppreciationContentInfo info) {
		// Same scheme as the listening files, keyed by NRID and the extension of LJDZ.
		return folder("content") + info.NRID + ext(info.LJDZ);
	}

	/** Unpacks the zip's files flat into destDir. */
	public static void unZipFile(String zipFile, String destDir) throws IOException {
		new File(destDir).mkdirs();
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		byte[] buf = new byte[4096];
		ZipEntry entry;
		// getNextEntry also closes the previous entry, and read returns -1 at the end of the
		// current entry, which ends the copy loop.
		while ((entry = zis.getNextEntry()) != null) {
			if (entry.isDirectory())
				continue;
			// Only the last path segment of the entry is kept, so files from different zip folders
			// with the same name overwrite each other in destDir.
			OutputStream os = new FileOutputStream(new File(destDir, name(entry.getName())));
			for (int len; (len = zis.read(buf)) > 0;)
				os.write(buf, 0, len);
			os.close();
		}
		zis.close();
	}

	// 网络和图片
	public static InputStream GetUrlStream(String url) {
		try {
			// Any failure, a malformed url or an unreachable host, gives null instead of an
			// exception.
			return new URL(url).openStream();
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] GetUrlByte(String url) {
		// Blocks until the whole body is read, so it must run off the main thread; null means the
		// fetch or the read failed.
		InputStream is = GetUrlStream(url);
		if (is == null)
			return null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int len; (len = is.read(buf)) > 0;)
				bos.write(buf, 0, len);
			is.close();
			return bos.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	/** The power of two that brings the image down toward the requested size; 1 for a size of 0. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// options must already hold outWidth/outHeight, as a bounds-only decode fills them. The
		// size doubles while halving again keeps both sides at or above the request: 1000x800 with
		// 200x200 goes 1 to 2 (500x400), to 4 (250x200), stops since 125 < 200, giving 4.
		int size = 1;
		if (reqWidth > 0 && reqHeight > 0)
			while (options.outWidth / (size * 2) >= reqWidth && options.outHeight / (size * 2) >= reqHeight)
				size *= 2;
		return size;
	}

	public static Bitmap getRoundedBitmap(Bitmap bitmap, int radius) {
		// ARGB_8888 keeps an alpha channel, so the corners outside the rounded rectangle stay
		// transparent.
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// The rounded rectangle drawn first is the mask; SRC_IN then keeps the bitmap's pixels
		// only where that mask was painted.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return out;
	}

	/** Bounds for a picture still loading: the screen's width, at 3:2. */
	public static Rect getDefaultImageBounds(Context context) {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		// A 1080 px wide screen gives 1080x720.
		return new Rect(0, 0, width, width * 2 / 3);
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before the cast rounds to nearest: 3 dip at density 1.5 is 4.5, giving 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean checkEmail(String email) {
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static long getDate() {
		return System.currentTimeMillis();
	}
}
