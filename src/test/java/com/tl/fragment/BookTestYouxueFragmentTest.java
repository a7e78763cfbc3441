/*
 * Covers the test-book tab of MainActivity for user "lily" at the junior level. setUp opens the
 * tab and waits until the grid has drawn its seven books. The first test downloads a cover and
 * then narrows the grid with the filter popup. It then opens a book's details, likes and shares it
 * and opens its directory. The second test checks a filter with no match, and then a load that
 * finishes only after the fragment has been removed. pick taps a popup cell by its text.
 */
package com.tl.fragment;

import static com.tl.TestSupport.waitFor;
import static com.tl.activitys.TestBookPapersTest.book;
import static com.tl.activitys.TestBookPapersTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tl.TestSupport;
import com.tl.activitys.TestBookDetailActivity;
import com.tl.activitys.TestBookDirectoryActivity;
import com.tl.tianli100.MainActivity;
import com.tl.tianli100.R;
import com.tl.utility.NetWork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.Server;

@RunWith(TestSupport.Runner.class)
public class BookTestYouxueFragmentTest {
	MainActivity host;
	BookTestYouxueFragment tab;

	/** Tab 6 (测试图书) of MainActivity, for 初中. */
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		Server.reset();
		TestSupport.login("lily");
		host = TestSupport.tab(R.id.button_testbook);
		tab = (BookTestYouxueFragment) host.getSupportFragmentManager().findFragmentById(R.id.book_test_youxue);
		// The grid, its adapter and all seven children appear asynchronously, so each is waited
		// for in turn.
		waitFor(() -> tab.mGridView != null && tab.mGridView.getAdapter() != null && tab.mGridView.getChildCount() == 7);
	}

	/** The grid, its filter, a book's details with like and share, its directory. */
	@Test
	public void gridFilterDetailLikeShareDirectory() throws Exception {
		ImageView cover = (ImageView) tab.mGridView.getChildAt(0).findViewById(R.id.face);
		// The cover view is tagged with the full download URL under tag_image_download.
		assertEquals(NetWork.YX_TEST_HOST_URL + "tb/cover1.png", cover.getTag(R.id.tag_image_download));
		waitFor(() -> cover.getDrawable() != null);

		tab.clbtn.performClick();
		pick("数学");
		// Filter picks add up: 数学 gives one book, adding 英语 gives two, and adding 八年级 narrows the
		// grid back to one.
		waitFor(() -> tab.mGridView.getCount() == 1);
		pick("英语");
		waitFor(() -> tab.mGridView.getCount() == 2);
		pick("八年级");
		waitFor(() -> tab.mGridView.getCount() == 1 && tab.mGridView.getChildCount() == 1);
		assertEquals("八年级英语单元测试", ((TextView) tab.mGridView.getChildAt(0).findViewById(R.id.bookname)).getText());

		// A grid item click starts TestBookDetailActivity with the chosen book, and the test reads
		// its intent from the host.
		tab.mGridView.performItemClick(tab.mGridView.getChildAt(0), 0, 0);
		Intent open = shadowOf(host).getNextStartedActivity();
		ActivityController<TestBookDetailActivity> detail = Robolectric.buildActivity(TestBookDetailActivity.class, open).setup();
		TestBookDetailActivity d = detail.get();
		assertEquals("容易", text(d, R.id.book_disc_data));
		assertEquals("(0)", text(d, R.id.zan_count));
		d.findViewById(R.id.zan_lay).performClick();
		// The like count goes up on screen at once.
		assertEquals("(1)", text(d, R.id.zan_count));
		d.findViewById(R.id.share_count).performClick();
		detail.pause();
		// The server counts are checked after pause, polling until book 2 shows one like and one
		// share for lily.
		waitFor(() -> book("lily", 2).TbUpvote == 1 && book("lily", 2).Tbshare == 1);
		assertEquals("1", book("lily", 2).TbUpvoteState);

		d.findViewById(R.id.directory).performClick();
		TestBookDirectoryActivity dir = Robolectric.buildActivity(TestBookDirectoryActivity.class,
				shadowOf(d).getNextStartedActivity()).setup().get();
		ListView list = (ListView) dir.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getCount());
		// The directory list has three rows, and position 1 holds the first unit's name.
		assertEquals("第一单元测试", list.getItemAtPosition(1));
	}

	/** A filter that matches nothing says so and empties the grid; books that come after the tab is gone are dropped. */
	@Test
	public void filterWithoutResult() throws Exception {
		tab.clbtn.performClick();
		pick("化学");
		// A filter with no match shows this toast and leaves the grid empty.
		waitFor(() -> "你搜的结果没有，请重新选择~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, tab.mGridView.getCount());

		PausedExecutorService background = new PausedExecutorService();
		// A paused executor holds the next background load, so it can be run on purpose after the
		// fragment is gone.
		ShadowPausedAsyncTask.overrideExecutor(background);
		pick("数学");
		// The fragment is removed and the transaction is run at once, before the held load goes
		// ahead.
		host.getSupportFragmentManager().beginTransaction().remove(tab).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// The books that arrive after removal are dropped, and the grid stays empty.
		assertEquals(0, tab.mGridView.getCount());
	}

	/** Taps the filter cell with this text. */
	void pick(String cell) {
		// Builds every cell from the popup's adapter and clicks the ones whose text equals cell.
		// The cells do not need to be on screen for this.
		GridView pop = tab.popGridView;
		for (int i = 0; i < pop.getAdapter().getCount(); i++) {
			TextView v = (TextView) pop.getAdapter().getView(i, null, pop);
			if (cell.equals(v.getText().toString()))
				v.performClick();
		}
	}
}
