/*
 * Covers the comments of a test book for a logged-in user against the stub server. The test opens
 * the comment list of book 1, likes and replies on the first row, then writes a new comment
 * through TestBookCommentsReply and reopens the list. comments builds the list screen and waits
 * for its adapter. latest reads the newest comment back through the app's GetAllComments task,
 * which is how the test confirms that a reply reached the server.
 */
package com.tl.activitys;

import static com.tl.TestSupport.waitFor;
import static com.tl.activitys.TestBookPapersTest.book;
import static com.tl.activitys.TestBookPapersTest.next;
import static com.tl.activitys.TestBookPapersTest.row;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tl.TestSupport;
import com.tl.entity.TestCommentsInfo;
import com.tl.tianli100.R;
import com.tl.utility.NetWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.Server;

@RunWith(TestSupport.Runner.class)
public class TestBookCommentsTest {
	/** The comments, a like and a reply on the row tapped (not the last one drawn), a new comment. */
	@Test
	public void likeReplyWrite() throws Exception {
		TestSupport.startServer();
		Server.reset();
		TestSupport.login("jim");
		// The book is fetched as user jim, so the intent carries jim's view of book 1.
		Intent open = new Intent().putExtra("book_info_body", book("jim", 1));
		ListView list = comments(open);
		View first = row(list, 0);
		assertEquals("小红", text(first, R.id.user_nickName));
		assertEquals("(1)", text(first, R.id.replay_count));
		first.findViewById(R.id.zan_count).performClick();
		// The like changes the first row from (1) to (2), and the next check shows that the second
		// row keeps its own (3).
		assertEquals("(2)", text(row(list, 0), R.id.zan_count));
		assertEquals("(3)", text(row(list, 1), R.id.zan_count));

		((EditText) first.findViewById(R.id.book_comments_replay)).setText("我也错了");
		first.findViewById(R.id.book_replay_send).performClick();
		// The reply count goes up on the row at once, before the server has answered.
		assertEquals("(2)", text(first, R.id.replay_count));
		// The reply is sent in the background, so the test polls the server until it is the newest
		// comment.
		waitFor(() -> latest().CommentsContent.equals("我也错了"));
		// ParentID 2 ties the reply to the comment on the first row.
		assertEquals(2, latest().ParentID);
		assertEquals("jim", latest().UserName);

		((View) list.getParent()).findViewById(R.id.book_send_detail).performClick();
		TestBookCommentsReply write = Robolectric.buildActivity(TestBookCommentsReply.class, next(list)).setup().get();
		write.findViewById(R.id.book_send).performClick();
		// An empty comment is refused with a toast and sends nothing.
		assertEquals("评论不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.edittext_send_comments)).setText("适合期中复习");
		write.findViewById(R.id.book_send).performClick();
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		write.findViewById(R.id.cancel).performClick();
		// Cancel starts the comment list again, and the started intent is taken from the cancel
		// button's activity.
		ListView again = comments(TestBookPapersTest.next(write.findViewById(R.id.cancel)));
		// The list now holds three rows, with the new comment first and shown under the nickname
		// "我".
		assertEquals(3, again.getCount());
		assertEquals("我", text(row(again, 0), R.id.user_nickName));
		assertEquals("适合期中复习", text(row(again, 0), R.id.comment_content));
	}

	static ListView comments(Intent open) throws Exception {
		TestBookCommentsDetial a = Robolectric.buildActivity(TestBookCommentsDetial.class, open).setup().get();
		ListView list = (ListView) a.findViewById(R.id.commentsListview);
		// The adapter stays null until the comments have loaded.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** The newest comment of book 1, as the app's task gets it. */
	static TestCommentsInfo latest() throws Exception {
		NetWork.GetAllComments all = new NetWork.GetAllComments();
		all.BookID = 1;
		// Index 0 is taken as the newest comment, which is what the reply check above needs.
		return (TestCommentsInfo) TestSupport.run(all).datas.get(0);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
