/*
 * Covers the news tab of MainActivity at the junior level. It checks the three banners and ten
 * list rows, relative times, pull to refresh, paging through the footer, a reload when the tab is
 * shown again, and opening a row. The fragment is reached through NewsFlashFragment.instance once
 * the tab is shown. Opening a row leaves the chosen news in MyApplication under "news", which is
 * where NewsDetailActivityTest also puts its row.
 */
package com.tl.fragment;

import static com.tl.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tl.TestSupport;
import com.tl.activitys.NewsDetailActivity;
import com.tl.activitys.NewsDetailActivityTest;
import com.tl.app.MyApplication;
import com.tl.tianli100.MainActivity;
import com.tl.tianli100.R;
import com.tl.utility.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(TestSupport.Runner.class)
public class NewsFlashFragmentTest {
	@Before
	public void setUp() throws Exception {
		NewsDetailActivityTest.seedAndLevel();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Tab 4: the junior banners and list, pull to refresh, the footer pages to the end, a row opens. */
	@Test
	public void newsTab() throws Exception {
		final MainActivity main = TestSupport.tab(R.id.button_newsFlash);
		final NewsFlashFragment f = NewsFlashFragment.instance;
		// Both adapters fill asynchronously, and the seed has ten first-page rows and three top
		// news for the banners.
		waitFor(() -> f.newsAdapter.getCount() == 10 && f.viewPager_adapter.getCount() == 3);
		assertEquals("中高考报名时间公布", f.textView_newsImageTitle.getText().toString());
		View row = f.newsAdapter.getView(0, null, f.listView_news);
		assertEquals("中高考报名时间公布", text(row, R.id.news_title));
		assertEquals("12", text(row, R.id.news_comments));
		assertTrue(text(row, R.id.news_time).startsWith("今天"));
		// The first row is dated today and the third yesterday, so both relative labels are
		// checked.
		assertTrue(text(f.newsAdapter.getView(2, null, f.listView_news), R.id.news_time).startsWith("昨天"));

		// pull down past the header's height and let go
		long t = SystemClock.uptimeMillis();
		// Every event uses the same down time and x of 10, with y moving from 10 to 310 to 610 and
		// the finger lifted at 610.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } })
			f.listView_news.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, 10 + e[1], 0));
		// A finished refresh stores updataTime in the NewsUpdataTime preferences.
		waitFor(() -> main.getSharedPreferences("NewsUpdataTime", Context.MODE_PRIVATE).contains("updataTime"));
		waitFor(() -> f.newsAdapter.getCount() == 10);

		// the footer (last row) loads rows 11.. until the server has no more
		final TextView hint = (TextView) f.listView_news.getFootView().findViewById(R.id.xlistview_footer_hint_textview);
		// The footer is the last position, and clicking it loads rows 11 and 12 and then shows the
		// all-loaded hint.
		f.listView_news.performItemClick(f.listView_news.getFootView(), f.listView_news.getCount() - 1, 0);
		waitFor(() -> f.newsAdapter.getCount() == 12 && hint.getText().toString().equals("已全部加载"));
		// A second footer click, once no rows are left, keeps the count at 12.
		f.listView_news.performItemClick(f.listView_news.getFootView(), f.listView_news.getCount() - 1, 0);
		waitFor(() -> f.newsAdapter.getCount() == 12 && hint.getText().toString().equals("已全部加载"));

		// back to the tab after the empty last page: a reload that keeps one banner per top news
		main.findViewById(R.id.button_testbook).performClick();
		main.findViewById(R.id.button_newsFlash).performClick();
		waitFor(() -> f.newsAdapter.getCount() == 10);
		assertEquals(3, f.viewPager_adapter.getCount());

		// Position 2 is the second news row because the header takes position 0.
		f.listView_news.performItemClick(row, 1 + 1, 0); // header + second row
		assertEquals(NewsDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Utils.NewsInfo opened = (Utils.NewsInfo) ((MyApplication) main.getApplication()).getData("news");
		assertNotNull(opened);
		assertEquals("中考体育考试项目调整", opened.news_title);
	}
}
