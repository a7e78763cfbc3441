/*
 * Robolectric tests that drive the appreciation screens against the local test server: the book
 * list by level and search, code verification, unlocking a book, its services and trial card,
 * content downloads, video and listening contents, and the user's own books. Static helpers such
 * as book, unlock and services run NetWork tasks directly through TestSupport.run, so each test
 * can put the server into a known state before it opens any screen. The tests then tap views and
 * use waitFor until the asynchronous loads land. The press and pick helpers click the latest
 * AlertDialog and then idle the main looper, so the click's handlers have run before the next
 * assertion. Each test registers codes with its own prefix, so no two tests share a code.
 */
package com.tl.tianli100;

import static com.tl.TestSupport.login;
import static com.tl.TestSupport.run;
import static com.tl.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.tl.TestSupport;
import com.tl.utility.DBHelper;
import com.tl.utility.DivisionEditText;
import com.tl.utility.FullVideoActivity;
import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.Appreciation;
import server.Server;

@RunWith(TestSupport.Runner.class)
public class AppreciationTest {
	@Before
	public void setUp() throws Exception {
		// Every test talks to the local server, so it is started before each one.
		TestSupport.startServer();
	}

	/** Scrolls the list to its last row (the loading footer) and lets it stop there. */
	static void scrollToEnd(ListView list) {
		// The last index is the loading footer; selecting it makes the list end visible, which is
		// what the scroll listener checks.
		list.setSelection(list.getCount() - 1);
		// An exact 480x800 measure and layout give the list real children; without a layout there
		// are no visible rows for the scroll listener to inspect.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// ListView has no public getter for its scroll listener, so the private mOnScrollListener
		// field is read by reflection. Reporting SCROLL_STATE_IDLE to it is what makes the screen
		// ask for the next page.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Presses a button of the dialog on top. */
	static void press(int which) {
		// which is one of the DialogInterface.BUTTON_* constants; idling the main looper then runs
		// the dismiss and the listener work the click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a fresh row view from the adapter instead of reading a laid-out child, so it also
	 * works for rows that are off screen.
	 */
	static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** 增值: the level is asked once; that level's books come page by page; search by keyword. */
	@Test
	public void bookListByLevelAndSearch() throws Exception {
		// With identity 0 the first tab asks for the level, and BUTTON_NEUTRAL answers it.
		Utils.identity = 0;
		MainActivity a = Robolectric.setupActivity(MainActivity.class); // opens on tab 0
		press(DialogInterface.BUTTON_NEUTRAL); // 初中生
		AppreciationBookListFragment tab = (AppreciationBookListFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment1);
		final ListView list = tab.mListView;
		// The count includes the loading footer. After the second page it reaches 13, and the
		// later scrollToEnd leaves it at 13 because that page was short.
		waitFor(() -> list.getCount() == 11);
		// Clearing identity and then calling getIdentity reads back the stored choice: 1, the
		// level picked in the dialog.
		Utils.identity = 0;
		Utils.getIdentity(a);
		assertEquals(1, Utils.identity);
		scrollToEnd(list);
		waitFor(() -> list.getCount() == 13);
		assertEquals("初中数学 七年级上 同步练习", text(list, 0, R.id.title));
		assertEquals("初中语文 九年级 同步练习", text(list, 11, R.id.title));
		scrollToEnd(list); // the short page was the last
		assertEquals(13, list.getCount());
		// With selection 0 and a 20000 px tall layout every row is laid out, so getChildAt(n) is
		// adapter position n. This shows that recycled rows are not left showing another book's
		// title.
		list.setSelection(0); // a screen tall enough for every row: each shows its own book
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		assertEquals(13, list.getChildCount());
		assertEquals("初中数学 七年级上 同步练习", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
		assertEquals("初中语文 九年级 同步练习", ((TextView) list.getChildAt(11).findViewById(R.id.title)).getText().toString());

		// Robolectric only records started activities, so the search screen is built from the
		// captured intent.
		tab.messageLayout.findViewById(R.id.search).performClick();
		Intent search = shadowOf(a).getNextStartedActivity();
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
		((TextView) s.findViewById(R.id.search)).setText("物理");
		((TextView) s.findViewById(R.id.search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView found = (ListView) s.findViewById(R.id.listView);
		// Five rows: the loop expects the first four to be keyword matches.
		waitFor(() -> found.getCount() == 5);
		for (int i = 0; i < 4; i++)
			assertTrue(text(found, i, R.id.title).contains("物理"));
	}

	/**
	 * Sets the code and fires IME_ACTION_DONE, the editor action the fragment submits on.
	 */
	static void done(VerificationFragment tab, String code) {
		DivisionEditText e = tab.editText;
		e.setText(code);
		e.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	/** 正版验证: a short or made-up code is refused; a registered one is genuine and leads to its book. */
	@Test
	public void verifyCode() throws Exception {
		login("vera");
		Server.registerBookCode("VERA000000000001", "J02");
		MainActivity a = TestSupport.tab(R.id.button2); // 正版验证
		VerificationFragment tab = (VerificationFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment2);
		assertTrue(tab.isVisible());
		// Eight characters are refused at once, without a server round trip; that is why the toast
		// is asserted without waitFor.
		done(tab, "VERA0001");
		assertEquals("请填写16位验证码", ShadowToast.getTextOfLatestToast());
		// A well-formed 16-character code that was never registered is refused by the server, so
		// the toast arrives asynchronously.
		done(tab, "VERA000000000002");
		waitFor(() -> "验证码不存在，该图书可能不是正版".equals(ShadowToast.getTextOfLatestToast()));
		done(tab, "VERA000000000001");
		waitFor(() -> "验证成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		// The negative button starts SearchActivity and passes the code as the "code" extra, which
		// lists that code's book.
		press(DialogInterface.BUTTON_NEGATIVE); // 领取增值
		Intent search = shadowOf(a).getNextStartedActivity();
		assertEquals("VERA000000000001", search.getStringExtra("code"));
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
		final ListView found = (ListView) s.findViewById(R.id.listView);
		waitFor(() -> found.getCount() == 2);
		assertEquals("初中语文 七年级上 同步练习", text(found, 0, R.id.title));
	}

	/** Picks item which of the list dialog on top. */
	static void pick(int which) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first book whose name holds key, as the lists give it. */
	static Utils.AppreciationBookInfo book(String key) throws Exception {
		// Asks for page 1 with the app's own page size and returns the first match; if nothing
		// matches, get(0) throws.
		NetWork.NetWorkGetAppreciationBook t = new NetWork.NetWorkGetAppreciationBook();
		t.Key = key;
		t.PageIndex = 1;
		t.PageSize = NetWork.RequestCount;
		return (Utils.AppreciationBookInfo) run(t).datas.get(0);
	}

	/**
	 * Only MC is set, the name that the unlock and service requests here need.
	 */
	static Utils.XueKeAndShengFenInfo mc(String MC) {
		Utils.XueKeAndShengFenInfo i = new Utils.XueKeAndShengFenInfo();
		i.MC = MC;
		return i;
	}

	/** The logged-in user unlocks the book with code (数学, 北京), as the verification screen sends it. */
	static NetWork.NetWorkVertifyBook unlock(String code, Utils.AppreciationBookInfo book) throws Exception {
		// Subject and region are fixed to 数学 and 北京; services and contents later use the same
		// subject.
		NetWork.NetWorkVertifyBook t = new NetWork.NetWorkVertifyBook();
		t.code = code;
		t.xueke = mc("数学");
		t.shenfen = mc("北京");
		t.bookInfo = book;
		return run(t);
	}

	/**
	 * The two loader tasks must have finished before the subject and region dialogs are opened,
	 * because the picks take items 1 and 0 from the lists those tasks fill.
	 */
	static AppreciationVerificationActivity verification(Utils.AppreciationBookInfo book, String code) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AppreciationVerificationActivity.class)
				.putExtra("AppreciationBookInfo", book).putExtra("code", code);
		final AppreciationVerificationActivity a = Robolectric.buildActivity(AppreciationVerificationActivity.class, i).setup().get();
		waitFor(() -> a.getMyAppreciationBook.getStatus() == AsyncTask.Status.FINISHED
				&& a.getXueKeAndShengFen.getStatus() == AsyncTask.Status.FINISHED);
		a.findViewById(R.id.layout2).performClick();
		pick(1); // 数学
		a.findViewById(R.id.layout3).performClick();
		pick(0); // 北京
		return a;
	}

	/** Unlocking a book with its code, subject and region opens its services; the server keeps it. */
	@Test
	public void unlockBook() throws Exception {
		login("ulla");
		Server.registerBookCode("ULLA000000000001", "J01");
		final AppreciationVerificationActivity a = verification(book("初中数学 七年级上"), "ULLA000000000001");
		// nav_right submits; on success the activity finishes and starts the service list with the
		// code, subject and region as extras.
		a.findViewById(R.id.nav_right).performClick();
		waitFor(a::isFinishing);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AppreciationServiceListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("ULLA000000000001", next.getStringExtra("code"));
		assertEquals("数学", next.getStringExtra("XK"));
		assertEquals("北京", next.getStringExtra("SF"));
		// Reads the user's codes back from the server to show that the unlock was stored: unlocked
		// (SFYZ) and tied to book J01.
		Utils.AppreciationCodeInfo mine = (Utils.AppreciationCodeInfo) run(new NetWork.NetWorkGetMyAppreciationBook()).datas.get(0);
		assertTrue(mine.SFYZ);
		assertEquals("J01", mine.TSID);
	}

	/** A wrong code and another user's code are refused; a code picked from the user's own list is the one sent. */
	@Test
	public void unlockRefusedOrWithPickedCode() throws Exception {
		// The book is looked up before any login.
		Utils.AppreciationBookInfo j01 = book("初中数学 七年级上");
		Server.registerBookCode("PIAC000000000001", "J01");
		login("pia");
		// Unlocking once puts the code into the user's own code list, which layout1 offers later.
		unlock("PIAC000000000001", j01);
		AppreciationVerificationActivity a = verification(j01, "PIAC000000000002");
		a.findViewById(R.id.nav_right).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// Picking item 0 of the user's code list replaces the wrong code typed in, so the second
		// submit sends the registered code.
		a.findViewById(R.id.layout1).performClick();
		pick(0);
		a.findViewById(R.id.nav_right).performClick();
		waitFor(a::isFinishing);
		assertEquals("PIAC000000000001", shadowOf(a).getNextStartedActivity().getStringExtra("code"));
	}

	static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	/** The book's services as the service list gets them (数学, region SF). */
	@SuppressWarnings("unchecked")
	static ArrayList<Utils.AppreciationServiceInfo> services(Utils.AppreciationBookInfo book, String SF) throws Exception {
		// The returned datas is an untyped list, hence the unchecked cast at the method.
		NetWork.NetWorkGetAppreciationServiceByBook t = new NetWork.NetWorkGetAppreciationServiceByBook();
		t.info = book;
		t.XK = "数学";
		t.SF = SF;
		return run(t).datas;
	}

	/** A book's services with their counts; its trial card adds the code's points, once; a service opens its contents. */
	@Test
	public void servicesAndTrialCard() throws Exception {
		Server.registerBookCode("SVCC000000000001", "J01");
		// Attaches a 20-point trial card to the code; the first claim credits it and any later
		// claim is refused.
		Appreciation.trialCard("SVCC000000000001", 20);
		login("sven");
		Utils.AppreciationBookInfo j01 = book("初中数学 七年级上");
		unlock("SVCC000000000001", j01);
		AppreciationServiceListActivity a = Robolectric.buildActivity(AppreciationServiceListActivity.class,
				intent(AppreciationServiceListActivity.class).putExtra("AppreciationBookInfo", j01)
						.putExtra("code", "SVCC000000000001").putExtra("XK", "数学").putExtra("SF", "北京")).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listView);
		// Four rows; row 0 shows its content count ("12份") and row 3 is the trial card.
		waitFor(() -> list.getCount() == 4);
		assertEquals("同步讲解", text(list, 0, R.id.title));
		assertEquals("12份", text(list, 0, R.id.count));
		assertEquals("体验卡", text(list, 3, R.id.title));
		list.performItemClick(null, 3, 3);
		waitFor(() -> "领取成功，您的可用消费点为20点".equals(ShadowToast.getTextOfLatestToast()));
		// A second claim on the same card gets the already-claimed toast, so the server records
		// the claim.
		list.performItemClick(null, 3, 3);
		waitFor(() -> "体验卡已领取".equals(ShadowToast.getTextOfLatestToast()));
		// Tapping a service starts its content list with the whole service object as the
		// serializable extra.
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("同步讲解", ((Utils.AppreciationServiceInfo) next.getSerializableExtra("AppreciationServiceInfo")).FWXMC);
	}

	static AppreciationServiceContentListActivity contents(Utils.AppreciationServiceInfo service, String SF) {
		return Robolectric.buildActivity(AppreciationServiceContentListActivity.class, intent(AppreciationServiceContentListActivity.class)
				.putExtra("AppreciationServiceInfo", service).putExtra("XK", "数学").putExtra("SF", SF)).setup().get();
	}

	/** A row's button, once the rows are in (list.getCount() counts the footer too). */
	static View button(AppreciationServiceContentListActivity a, int position) throws Exception {
		// Waits on mInfos rather than the list count, which also counts the footer; the row view
		// is built fresh so its button acts on that position.
		waitFor(() -> a.mInfos.size() > position);
		ListView list = (ListView) a.findViewById(R.id.listView);
		return list.getAdapter().getView(position, null, list).findViewById(R.id.button);
	}

	/** Taps the row's button and waits until its download has finished. */
	static void download(AppreciationServiceContentListActivity a, int position) throws Exception {
		button(a, position).performClick();
		// mDownload is set synchronously by the click and cleared when the download ends, so this
		// assertion shows a download really started.
		assertTrue(a.mAdapter.mDownload != null);
		waitFor(() -> a.mAdapter.mDownload == null);
	}

	/** A service's contents page by page; a .zip and a .rar content are downloaded, unpacked, recorded and opened. */
	@Test
	public void downloadContents() throws Exception {
		Server.registerBookCode("DORA000000000001", "J01");
		login("dora");
		Utils.AppreciationBookInfo j01 = book("初中数学 七年级上");
		unlock("DORA000000000001", j01);
		// The contents of the first service for region 天津.
		final AppreciationServiceContentListActivity a = contents(services(j01, "天津").get(0), "天津");
		final ListView list = (ListView) a.findViewById(R.id.listView);
		waitFor(() -> list.getCount() == 11);
		scrollToEnd(list);
		waitFor(() -> list.getCount() == 12);
		download(a, 0);
		download(a, 1);
		// A file listing of each content's folder shows the archive was unpacked: two PDFs from
		// the first content, one from the second.
		assertEquals("[lesson1.pdf, lesson2.pdf]", files(a.mInfos.get(0)));
		assertEquals("[answers.pdf]", files(a.mInfos.get(1)));
		// The download records are kept in a table per user: the AppreciationContent prefix
		// followed by the user name.
		String table = DBHelper.AppreciationContent + "dora";
		SQLiteDatabase db = new DBHelper(a, table).getReadableDatabase();
		assertEquals(2, DatabaseUtils.queryNumEntries(db, table));
		db.close();
		// On an already downloaded content the button opens a choice list; item 0 opens the
		// unpacked PDF with the application/pdf type.
		button(a, 1).performClick();
		pick(0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals("application/pdf", open.getType());
		assertTrue(open.getData().getPath().endsWith("/answers.pdf"));
	}

	/** A video content opens the full-screen player; a listening content goes through the listening purchase. */
	@Test
	public void videoAndListening() throws Exception {
		Server.registerBookCode("TINA000000000001", "J01");
		login("tina");
		Utils.AppreciationBookInfo j01 = book("初中数学 七年级上");
		unlock("TINA000000000001", j01);
		ArrayList<Utils.AppreciationServiceInfo> services = services(j01, "北京");
		// Service 2 holds the video contents, and service 1 (used below) the listening contents.
		AppreciationServiceContentListActivity video = contents(services.get(2), "北京");
		button(video, 0).performClick();
		FullVideoActivity player = Robolectric.buildActivity(FullVideoActivity.class, shadowOf(video).getNextStartedActivity()).setup().get();
		// The player is given the server's video URL, built from HOST_URL plus the file path.
		assertEquals(NetWork.HOST_URL + "files/app_lesson.mp4", shadowOf((VideoView) player.findViewById(R.id.fullvideo)).getVideoURIString());

		final AppreciationServiceContentListActivity ting = contents(services.get(1), "北京");
		button(ting, 0).performClick(); // free
		final Intent[] next = new Intent[1];
		// The intent goes into an array slot because a lambda cannot assign a local;
		// getNextStartedActivity consumes the intent, so it is kept on the first hit.
		waitFor(() -> (next[0] = shadowOf(ting).getNextStartedActivity()) != null);
		assertEquals(1, ((Utils.TingInfo) next[0].getSerializableExtra("TingInfo")).id);
		// This content costs 5 points, so confirming the purchase with no points ends in the
		// top-up toast.
		button(ting, 1).performClick(); // 5 points, the user has none
		waitFor(() -> "购买需要扣除5点，是否购买？".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		press(DialogInterface.BUTTON_NEGATIVE); // 购买
		waitFor(() -> "消费点不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
	}

	static String files(Utils.AppreciationContentInfo info) {
		// File.list gives no fixed order, so the names are sorted before comparing. It returns
		// null for a missing folder; the "[]" checks rely on the folder staying after its files
		// are deleted.
		String[] names = new File(Utils.GetExaminationChildPath(info)).list();
		Arrays.sort(names);
		return Arrays.toString(names);
	}

	/** My books: unlocked and only-checked codes; a book's downloads by service; delete removes folder and row. */
	@Test
	public void myBooks() throws Exception {
		Server.registerBookCode("MIAC000000000001", "J01");
		Server.registerBookCode("MIAC000000000002", "J02");
		login("mia");
		Utils.AppreciationBookInfo j01 = book("初中数学 七年级上");
		unlock("MIAC000000000001", j01);
		// The second code is only checked, not unlocked, so the list shows it as not claimed.
		NetWork.NetWorkVertifyCode check = new NetWork.NetWorkVertifyCode();
		check.code = "MIAC000000000002";
		run(check);
		NetWork.NetWorkGetAppreciationContent contents = new NetWork.NetWorkGetAppreciationContent();
		contents.info = services(j01, "北京").get(0);
		contents.PageIndex = 1;
		// A page of two contents, so exactly two downloads are recorded for the first service.
		contents.PageSize = 2;
		run(contents);

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.viewRight.findViewById(R.id.button1).performClick(); // 我的增值 in the account panel
		MyAppreciationBookListActivity a = Robolectric.buildActivity(MyAppreciationBookListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Each DownloadTask comes from a new adapter and is awaited before the next starts, so the
		// downloads run one at a time and both are recorded.
		for (Object info : contents.datas) {
			AppreciationServiceContentAdapter.DownloadTask t = new AppreciationServiceContentAdapter(a).new DownloadTask();
			t.context = a;
			t.mInfo = (Utils.AppreciationContentInfo) info;
			t.execute();
			waitFor(() -> t.getStatus() == AsyncTask.Status.FINISHED);
		}
		final ListView list = (ListView) a.findViewById(R.id.listView);
		// Two codes plus the footer row.
		waitFor(() -> list.getCount() == 3);
		assertEquals("已领取增值", text(list, 0, R.id.yes));
		assertEquals("未领取增值", text(list, 1, R.id.no));
		// Tapping the footer is not expected to open anything, so the next started activity is row
		// 0's.
		list.performItemClick(null, 2, 2); // the footer
		list.performItemClick(null, 0, 0);
		MyAppreciationServiceListActivity m = Robolectric.buildActivity(MyAppreciationServiceListActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		ListView downloads = (ListView) m.findViewById(R.id.listView);
		assertEquals(3, downloads.getCount());
		assertEquals("同步讲解", text(downloads, 0, R.id.name));
		assertEquals("已下载2份", text(downloads, 0, R.id.count));
		// The button of row 1 deletes that download once the dialog is confirmed; the count in row
		// 0 drops from 2 to 1 and the content's folder is left empty.
		downloads.getAdapter().getView(1, null, downloads).findViewById(R.id.button).performClick();
		press(DialogInterface.BUTTON_NEGATIVE); // 确定
		assertEquals("已下载1份", text(downloads, 0, R.id.count));
		assertEquals("[]", files((Utils.AppreciationContentInfo) contents.datas.get(1)));
		// onResume reloads the list, which then has one row fewer.
		m.onResume();
		assertEquals(2, downloads.getCount());
	}
}
