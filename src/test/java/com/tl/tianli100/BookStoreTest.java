/*
 * Robolectric tests of the book store: the home tab with banners and categories, a category paged,
 * search leading to a store page where a book is bought, downloaded and read, and the bookshelf.
 * Before each test the server is reset and a fresh shopper logs in. HOST_URL is kept in a field
 * and put back after each test, because the home test points it at a port where nothing listens.
 * The scrollToEnd helper uses the ListView shadow to lay out rows and to reach its scroll
 * listener. The click helper returns false until a matching dialog shows, so it can be polled with
 * waitFor.
 */
package com.tl.tianli100;

import static com.tl.TestSupport.waitFor;
import static com.tl.activitys.BookDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.tl.TestSupport;
import com.tl.activitys.BookDetailActivity;
import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Server;

@RunWith(TestSupport.Runner.class)
public class BookStoreTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		Server.reset();
		TestSupport.login("shopper");
	}

	/**
	 * Captured when JUnit builds the test instance; tearDown restores it whatever a test changed
	 * it to.
	 */
	String address = NetWork.HOST_URL;

	@After
	public void tearDown() {
		NetWork.HOST_URL = address; // a test may have taken the server away
	}

	/** Scrolls the list to its last row and stops there. */
	static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		// populateItems lays out the rows, so the scroll listener sees the list end it checks for.
		shadowOf(list).populateItems();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The names of the books, each once. */
	static HashSet<String> names(ArrayList<Utils.BookStoreInfoNew> books) {
		HashSet<String> names = new HashSet<String>();
		for (Utils.BookStoreInfoNew b : books)
			names.add(b.bookname);
		return names;
	}

	/** Clicks the button of the latest dialog once it shows message. */
	public static boolean click(String message, int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Any dialog that is missing, hidden or showing a different message makes the call return
		// false, so callers retry it through waitFor until the right dialog is up.
		if (d == null || !d.isShowing() || !message.equals(shadowOf(d).getMessage().toString()))
			return false;
		d.getButton(button).performClick();
		return true;
	}

	/** The store home as its tab shows it: with no server it waits for nothing, shown again it asks again; banners, categories with their books, and where each opens; a category whose books fail to come shows none. */
	@Test
	public void homeBannersCategoriesAndTheirBooks() throws Exception {
		// Opening and closing a socket on port 0 gives a local port with nothing listening, so
		// requests to it fail quickly instead of hanging.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		final String none = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		NetWork.HOST_URL = none;
		MainActivity host = TestSupport.tab(R.id.button5);
		final BookStoreIndexFragment tab = (BookStoreIndexFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment5);
		// Once the progress dialog closes, the failed load has finished.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, tab.mListView.getCount()); // the banner header alone
		NetWork.HOST_URL = address;
		View menu = (View) host.findViewById(R.id.button_testbook).getParent();
		// Switching to another tab and back shows the store tab again, which makes it request its
		// data again, now from the real server.
		menu.findViewById(R.id.button2).performClick();
		menu.findViewById(R.id.button5).performClick();
		waitFor(() -> tab.mScrollViews.size() == 2 && tab.index == 3 && tab.count == 3);
		// 7 = 1 banner header + 3 categories × (name row + book row).
		assertEquals(7, tab.mListView.getCount()); // the banner header, then a name and a book row for each category
		shadowOf(tab.mListView).populateItems();
		// Child 1 is the first category's name row and child 2 its book row.
		View books = tab.mListView.getChildAt(2);
		assertEquals("数学", text(tab.mListView.getChildAt(1), R.id.name));
		assertEquals("初三数学同步练习", text(books, R.id.textView3));

		tab.mScrollViews.get(1).performClick();
		assertEquals("高中文言文", book(opened(host, BookDetailActivity.class), "BookStoreInfo").bookname);
		books.findViewById(R.id.layout2).performClick();
		assertEquals("初二数学同步练习", book(opened(host, BookDetailActivity.class), "BookStoreInfo").bookname);
		tab.mListView.getChildAt(1).findViewById(R.id.button).performClick();
		assertEquals("数学", ((Utils.BookStoreCategoryNew) opened(host, BookStoreListActivity.class).getSerializableExtra("BookStoreCategory")).name);
		tab.messageLayout.findViewById(R.id.search).performClick();
		opened(host, BookStoreSearchActivity.class);

		final CountDownLatch go = new CountDownLatch(1); // banners and categories come, then the server is gone
		// The serial executor runs tasks in submission order. This blocking task holds the tab's
		// banner and category tasks in the queue until the latch opens.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { go.await(); } catch (InterruptedException e) { } });
		final BookStoreIndexFragment again = (BookStoreIndexFragment) TestSupport.tab(R.id.button5).getSupportFragmentManager().findFragmentById(R.id.fragment5);
		// Queued behind those tasks, this points HOST_URL at the dead port. The category books,
		// which are requested only after the categories arrive, then fail.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> NetWork.HOST_URL = none);
		go.countDown();
		waitFor(() -> again.index == 3 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, again.mScrollViews.size());
		// The first category's books are left null when their request fails.
		assertEquals(null, again.mInfosNew.get(0).bookStoreInfos);
	}

	/** The next activity a started; it must be of class c. */
	static Intent opened(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static Utils.BookStoreInfoNew book(Intent i, String key) {
		return (Utils.BookStoreInfoNew) i.getSerializableExtra(key);
	}

	/** A category's books page by page: the second page follows the first and ends the list. */
	@Test
	public void categoryPageByPage() throws Exception {
		Utils.BookStoreCategoryNew math = new Utils.BookStoreCategoryNew();
		math.id = "1";
		math.name = "数学";
		Intent intent = new Intent().putExtra("BookStoreCategory", math);
		final BookStoreListActivity a = Robolectric.buildActivity(BookStoreListActivity.class, intent).setup().get();
		// The category name becomes the screen title.
		assertEquals("数学", text(a, R.id.nav_title));
		waitFor(() -> a.mInfos.size() == 10);
		scrollToEnd(a.mListView);
		waitFor(() -> a.mEnd);
		assertEquals(12, a.mInfos.size());
		// Twelve distinct names across the two pages, so the second page does not repeat the
		// first.
		assertEquals(12, names(a.mInfos).size());
	}

	/** Search, the next page, then a row opens the store page of its first book: details, trial, refused buy, buy, download, read; the books bought there are on the bookshelf. */
	@Test
	@SuppressWarnings("unchecked")
	public void searchThenStoreDetailBuyDownloadReadTrial() throws Exception {
		final BookStoreSearchActivity s = Robolectric.setupActivity(BookStoreSearchActivity.class);
		s.mEditText.setText("数学");
		s.mEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> s.mInfos.size() == 10);
		// Only the IME search action starts a new query, so the next page still uses the earlier
		// keyword.
		s.mEditText.setText("语文"); // typed, not searched: the next page is still 数学's
		scrollToEnd(s.mListView);
		waitFor(() -> s.mInfos.size() == 12 && s.mEnd);
		assertEquals(12, names(s.mInfos).size());
		assertTrue(s.mInfos.get(11).bookname.contains("数学"));
		s.mListView.performItemClick(null, 1, 1);
		// Each row holds three books, so row 1 starts at index 1 × 3 = 3.
		Intent intent = opened(s, BookStoreDetailActivity.class); // row 1 begins with the fourth book
		assertEquals(s.mInfos.get(3).bookname, book(intent, "BookStoreInfo").bookname);

		final Activity d = Robolectric.buildActivity(BookStoreDetailActivity.class, intent).setup().get();
		waitFor(() -> "书名：高一数学同步练习".equals(text(d, R.id.name)));
		// The store page shows a price of 5 points, the amount the purchase dialog asks for.
		assertEquals("消费点：5", text(d, R.id.point));
		d.findViewById(R.id.online).performClick();
		Activity web = Robolectric.buildActivity(WebActivity.class, opened(d, WebActivity.class)).setup().get();
		assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("trial.html?id=4"));

		d.findViewById(R.id.download).performClick();
		// With no points the purchase is refused after the confirmation.
		waitFor(() -> click("购买需要扣除5点，是否购买？", AlertDialog.BUTTON_NEGATIVE));
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("消费点不足"));
		// After 5 points are credited the same purchase goes through and the book downloads.
		Server.creditPoints("shopper", 5);
		d.findViewById(R.id.download).performClick();
		waitFor(() -> click("购买需要扣除5点，是否购买？", AlertDialog.BUTTON_NEGATIVE));
		waitFor(() -> "下载完毕,请点击打开查看".equals(ShadowToast.getTextOfLatestToast()));
		// After the download the button turns into a read button, and tapping it opens the PDF
		// reader.
		assertEquals(R.drawable.btn_book_read, shadowOf(((ImageView) d.findViewById(R.id.download)).getDrawable()).getCreatedFromResId());
		d.findViewById(R.id.download).performClick();
		// peek leaves the intent in place so opened can still take and check it.
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		opened(d, MuPDFActivity.class);

		Server.creditPoints("shopper", 10); // a second book there; both are on its bookshelf and open from it
		s.mListView.performItemClick(null, 0, 0);
		final Activity d2 = Robolectric.buildActivity(BookStoreDetailActivity.class, opened(s, BookStoreDetailActivity.class)).setup().get();
		waitFor(() -> "书名：初一数学同步练习".equals(text(d2, R.id.name)));
		// Clears the earlier download toast, which would otherwise satisfy the wait below at once.
		ShadowToast.reset();
		d2.findViewById(R.id.download).performClick();
		waitFor(() -> click("购买需要扣除10点，是否购买？", AlertDialog.BUTTON_NEGATIVE));
		waitFor(() -> "下载完毕,请点击打开查看".equals(ShadowToast.getTextOfLatestToast()));
		d2.findViewById(R.id.nav_right).performClick();
		Activity shelf = Robolectric.buildActivity(MyBookStoreActivity.class, opened(d2, MyBookStoreActivity.class)).setup().get();
		shadowOf((ListView) shelf.findViewById(R.id.listView)).populateItems();
		assertEquals("高一数学同步练习", text(shelf, R.id.textView1));
		assertEquals("初一数学同步练习", text(shelf, R.id.textView2));
		shelf.findViewById(R.id.layout2).performClick();
		// layout2 is the shelf's second book, and it opens its own PDF file.
		assertTrue(opened(shelf, MuPDFActivity.class).getData().getPath().endsWith("book1.pdf"));
		// The store page also serializes its bought books to a file under the root; the newer
		// purchase is appended at index 1.
		ObjectInputStream saved = new ObjectInputStream(new FileInputStream(Utils.getRoot() + "bookInfoObjec")); // the store page's own record
		ArrayList<Utils.BookStoreInfo> record = (ArrayList<Utils.BookStoreInfo>) saved.readObject();
		saved.close();
		assertEquals(2, record.size());
		assertEquals("初一数学同步练习", record.get(1).bookname);
	}

	/** A free book downloads without buying and shows on the bookshelf of the right panel; a book whose file is gone downloads again. */
	@Test
	public void bookshelf() throws Exception {
		// Only the id is passed in; the detail screen fetches the rest, and book 13 needs no
		// purchase.
		Utils.BookStoreInfoNew free = new Utils.BookStoreInfoNew();
		free.id = "13";
		final Activity detail = Robolectric.buildActivity(BookDetailActivity.class, new Intent().putExtra("BookStoreInfo", free)).setup().get();
		waitFor(() -> "初中古诗文".equals(text(detail, R.id.book_name)));
		detail.findViewById(R.id.download).performClick();
		waitFor(() -> "阅读".equals(text(detail, R.id.download)));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.viewRight.findViewById(R.id.button3).performClick();
		Activity shelf = Robolectric.buildActivity(MyBookStoreActivity.class, opened(main, MyBookStoreActivity.class)).setup().get();
		ListView list = (ListView) shelf.findViewById(R.id.listView);
		shadowOf(list).populateItems();
		assertEquals("初中古诗文", text(shelf, R.id.textView1));
		shelf.findViewById(R.id.layout1).performClick();
		final File pdf = new File(opened(shelf, MuPDFActivity.class).getData().getPath());
		// Removing the downloaded file makes the next tap from the shelf offer a download again.
		assertTrue(pdf.delete());
		Toast before = ShadowToast.getLatestToast();
		shelf.findViewById(R.id.layout1).performClick();
		waitFor(() -> click("图书尚未下载，是否重新下载", AlertDialog.BUTTON_NEUTRAL));
		// Toasts are compared by identity because the message is known only after the download; a
		// new toast object marks the end of the download.
		waitFor(() -> ShadowToast.getLatestToast() != before); // the download has ended
		assertEquals("下载完毕,可直接点击阅读或点击\"我的书架\"阅读", ShadowToast.getTextOfLatestToast());
		assertTrue(pdf.length() > 0);
		shelf.findViewById(R.id.nav_right).performClick(); // back to the store tab
		opened(shelf, MainActivity.class);
		assertEquals(5, main.current);
	}
}
