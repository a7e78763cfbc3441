/*
 * Exercises the book detail screen and its comment screens end to end against the stub server.
 * setUp resets the server, logs in "reader" and opens the detail for book id 1, waiting until its
 * name arrives. One test covers praise, share, outline, preview and the buy-download-read path;
 * the other covers listing, praising and replying to comments, paging, the reply screen and
 * writing a rated comment. Server state is read back through the app's own detail task or
 * Server.dump, so each assertion checks what the server kept, not just the screen.
 */
package com.tl.activitys;

import static com.tl.TestSupport.waitFor;
import static com.tl.tianli100.BookStoreTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.tl.TestSupport;
import com.tl.tianli100.R;
import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.Server;

@RunWith(TestSupport.Runner.class)
public class BookDetailActivityTest {
	Activity detail;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// Clears what earlier tests left, so counts such as praise (1) and comments (12) start
		// from the seeded values.
		Server.reset();
		TestSupport.login("reader");
		Utils.BookStoreInfoNew book = new Utils.BookStoreInfoNew();
		book.id = "1";
		detail = Robolectric.buildActivity(BookDetailActivity.class, new Intent().putExtra("BookStoreInfo", book)).setup().get();
		// The screen loads its details asynchronously; later assertions need them present.
		waitFor(() -> "初一数学同步练习".equals(text(detail, R.id.book_name)));
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Scrolls list to its last row and comes to rest there. */
	static void bottom(ListView list) throws Exception {
		// Jumps to the last row, then idles so the list lays out there.
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// The list's registered scroll listener is read from AbsListView's private field and told
		// the scroll came to rest, the event a paging listener reacts to.
		Field scroll = AbsListView.class.getDeclaredField("mOnScrollListener");
		scroll.setAccessible(true);
		((AbsListView.OnScrollListener) scroll.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The book as the server keeps it now. */
	static Utils.BookStoreInfoNew server(String id) throws Exception {
		NetWork.NetWorkGetBookDetail t = new NetWork.NetWorkGetBookDetail();
		t.id = id;
		// The detail task answers with a one-item list holding the book.
		return (Utils.BookStoreInfoNew) TestSupport.run(t).datas.get(0);
	}

	/** Details, praise, share, outline and preview; the buy is refused without points, then made, downloaded and read. */
	@Test
	public void bookPraiseShareOutlinePreviewBuyDownloadRead() throws Exception {
		assertEquals("10", text(detail, R.id.tushu_point));
		// The second child beside zan_count is the praise word, which the tap targets.
		View word = ((ViewGroup) detail.findViewById(R.id.zan_count).getParent()).getChildAt(1); // 赞, on the count
		int[] at = new int[2];
		word.getLocationInWindow(at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) // a tap on the word is a tap on the count
			detail.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + word.getWidth() / 2f, at[1] + word.getHeight() / 2f, 0));
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// Praise goes from 1 to 2.
		assertEquals("(2)", text(detail, R.id.zan_count));
		detail.findViewById(R.id.share_count).performClick();
		// Share count goes from 1 to 2, and the server keeps the share text naming the book.
		waitFor(() -> server("1").shareCounts == 2 && Server.dump("shares").contains("推荐一本很赞的书——《初一数学同步练习》给大家。"));
		assertEquals(2, server("1").praiseCounts);

		detail.findViewById(R.id.outline).performClick();
		Activity outline = Robolectric.buildActivity(BookOutlineActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		assertTrue(text(outline, R.id.book_outline).contains("第二章 提高"));
		detail.findViewById(R.id.preview).performClick();
		Activity preview = Robolectric.buildActivity(BookPreviewActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals("初一数学同步练习", text(preview, R.id.nav_title));

		detail.findViewById(R.id.download).performClick();
		// waitFor repeats click until it returns true; the first buy is refused because "reader"
		// has no points.
		waitFor(() -> click("购买需要扣除10点，是否购买？", AlertDialog.BUTTON_NEGATIVE));
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("消费点不足"));
		// Exactly the 10-point price, so the second attempt succeeds.
		Server.creditPoints("reader", 10);
		detail.findViewById(R.id.download).performClick();
		waitFor(() -> click("购买需要扣除10点，是否购买？", AlertDialog.BUTTON_NEGATIVE));
		waitFor(() -> click("购买成功，是否开始下载", AlertDialog.BUTTON_NEGATIVE));
		waitFor(() -> "阅读".equals(text(detail, R.id.download)));
		// The local path comes from the server's download url through the same naming rule the app
		// uses.
		File pdf = new File(Utils.GetBookStoreFilePath(server("1").downLoadurl));
		assertTrue(pdf.length() > 0);
		detail.findViewById(R.id.download).performClick();
		Intent read = shadowOf(detail).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(pdf.getPath(), read.getData().getPath());
		// The bookshelf ends with this single book.
		waitFor(() -> Utils.getLocalBookInfo().size() == 1);
	}

	/** The comments: praise one, reply inline, load the next page, open a comment's replies and reply there, write one with stars. */
	@Test
	public void commentsPraiseReplyRepliesAndWriteWithStars() throws Exception {
		detail.findViewById(R.id.comment).performClick();
		Activity center = Robolectric.buildActivity(BookCommentsCenterActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) center.findViewById(R.id.book_comments);
		// Adapter positions: 0 header, 1 to 10 comments, 11 footer.
		waitFor(() -> list.getCount() == 12); // pull header, 10 comments, footer
		// Lays out the rows so getChildAt returns real views.
		shadowOf(list).populateItems();
		View row = list.getChildAt(1);
		assertEquals("第12条评论：这本书很实用。", text(row, R.id.comment_content));
		row.findViewById(R.id.zan_count).performClick();
		// Praise goes from 2 to 3.
		waitFor(() -> "(3)".equals(text(row, R.id.zan_count)));
		row.findViewById(R.id.replay_count).performClick();
		((EditText) row.findViewById(R.id.book_comments_replay)).setText("我也觉得");
		row.findViewById(R.id.book_replay_send).performClick();
		// Replies go from 12 to 13.
		waitFor(() -> "(13)".equals(text(row, R.id.replay_count)));
		list.performItemClick(null, 11, 11); // the footer loads page 2, then finds no page 3
		// Page 2 adds the remaining 2 comments: header, 12 comments, footer is 14.
		waitFor(() -> list.getCount() == 14);
		list.performItemClick(null, 13, 13);
		waitFor(() -> "已经全部加载".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(14, list.getCount());

		// Opening comment 12 also resets the center list to its first page, back to 12 rows.
		list.performItemClick(row, 1, 1); // opening a comment reloads the first page
		waitFor(() -> list.getCount() == 12);
		Activity replies = Robolectric.buildActivity(BookCommentsReplayActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
		final ListView replyList = (ListView) replies.findViewById(R.id.book_comments_replay_aa);
		waitFor(() -> replyList.getCount() == 11); // header and 10 replies
		assertEquals("13", text(replies, R.id.replay_count_header));
		// Position 0 is the header, so the reply sent from the center list is the newest at
		// position 1.
		assertEquals("我也觉得", ((Utils.BookCommentsInfo) replyList.getItemAtPosition(1)).commentContent);
		EditText reply = (EditText) replies.findViewById(R.id.replay_in_replay);
		shadowOf(replies).setCurrentFocus(reply); // the user taps into the box
		reply.setText("再回复一条");
		replies.findViewById(R.id.send_replay_in_replay).performClick();
		waitFor(() -> "14".equals(text(replies, R.id.replay_count_header)));
		// 14 existing replies plus these 6 make 20, two full pages of 10.
		for (int i = 0; i < 6; i++) { // 20 replies: page 2 comes at the bottom, then page 3 is empty
			NetWork.NetWorkSendBookComments more = new NetWork.NetWorkSendBookComments();
			more.bookID = "1";
			more.FID = "12";
			more.commentsContext = "回复" + i;
			TestSupport.run(more);
		}
		bottom(replyList);
		// Header plus 20 replies.
		waitFor(() -> replyList.getCount() == 21);
		bottom(replyList);
		reply.setText("第21条");
		replies.findViewById(R.id.send_replay_in_replay).performClick();
		// 21 replies now; the reply list restarts at its first page of 10 plus header.
		waitFor(() -> "15".equals(text(replies, R.id.replay_count_header)) && replyList.getCount() == 11);
		bottom(replyList); // after a reply the next pages load again
		waitFor(() -> replyList.getCount() == 21);

		center.findViewById(R.id.book_send_detail).performClick();
		Activity send = Robolectric.buildActivity(BookSendCommentsActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
		Dialog stars = ShadowDialog.getLatestDialog();
		// The fourth star, which later shows as rate 4 on the written comment.
		stars.findViewById(R.id.checkBox4).performClick();
		stars.findViewById(R.id.ok).performClick();
		assertTrue(!stars.isShowing());
		((EditText) send.findViewById(R.id.edittext_send_comments)).setText("四星好书");
		send.findViewById(R.id.book_send).performClick();
		waitFor(send::isFinishing);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		assertEquals(BookCommentsCenterActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
		// The 12 seeded comments plus the new one.
		assertEquals(13, server("1").commentsCounts);
		// One down at y 0 and five 100 px moves open the header by 50 px each, 250 in all, which
		// the test relies on being past the full-pull height.
		for (int y = 0; y <= 500; y += 100) // pull to refresh
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 500, 0));
		waitFor(() -> "四星好书".equals(((Utils.BookCommentsInfo) list.getItemAtPosition(1)).commentContent));
		Utils.BookCommentsInfo mine = (Utils.BookCommentsInfo) list.getItemAtPosition(1);
		// After the refresh the list is back to header, 10 comments and footer.
		assertEquals("reader 4 12", mine.userName + " " + mine.rate + " " + list.getCount());
		list.performItemClick(null, 11, 11); // after a refresh the next page is added, not put instead
		// Page 2 now holds the other 3 of 13 comments: 12 plus 3 is 15.
		waitFor(() -> list.getCount() == 15);
	}
}
