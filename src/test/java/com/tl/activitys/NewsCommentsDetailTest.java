/*
 * Tests the news comment list against the stub server: liking, unliking, replying, paging through
 * the footer, and writing a new comment. seedAndLevel from NewsDetailActivityTest prepares the
 * server; send drives the SendCommentsActivity that a click starts and waits for it to close;
 * likes counts a comment's likes straight from the server's dump. The activity is paused while a
 * new comment is sent and resumed afterwards, and the test checks that the list comes back to its
 * first page with the new comment on top.
 */
package com.tl.activitys;

import static com.tl.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tl.TestSupport;
import com.tl.app.MyApplication;
import com.tl.tianli100.R;
import com.tl.utility.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.Server;

@RunWith(TestSupport.Runner.class)
public class NewsCommentsDetailTest {
	@Before
	public void setUp() throws Exception {
		NewsDetailActivityTest.seedAndLevel();
	}

	static View row(ListView list, int index) {
		// Skips the header at adapter position 0; a null convertView makes the adapter build a
		// fresh row view.
		return list.getAdapter().getView(1 + index, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Sends text from the SendCommentsActivity that opener started; it closes when the server has answered. */
	static void send(View opener, String text) throws Exception {
		opener.performClick();
		// The started intent is taken from the application, so it works whichever view made the
		// click.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final SendCommentsActivity s = Robolectric.buildActivity(SendCommentsActivity.class, i).setup().get();
		((EditText) s.findViewById(R.id.sendComments)).setText(text);
		s.findViewById(R.id.send).performClick();
		// The activity finishes only once the server has answered, so the reply is on the server
		// afterwards.
		waitFor(() -> s.isFinishing());
	}

	static int likes(int comment) throws Exception {
		JSONArray all = new JSONArray(Server.dump("newsLikes"));
		int n = 0;
		for (int i = 0; i < all.length(); i++)
			n += all.getJSONObject(i).getInt("comment") == comment ? 1 : 0;
		return n;
	}

	/** Replies and likes of the comments; like and unlike, reply, more rows, then a new comment on top. */
	@Test
	public void commentsLikeReplyWrite() throws Exception {
		TestSupport.login("tom");
		NewsDetailActivityTest.listRow(0);
		ActivityController<NewsCommentsDetail> c = Robolectric.buildActivity(NewsCommentsDetail.class).setup();
		final ListView list = (ListView) c.get().findViewById(R.id.news_all_comments);
		// Header, 10 comments, footer.
		waitFor(() -> list.getCount() == 1 + 10 + 1);
		View first = row(list, 0);
		assertEquals("小亮", text(first, R.id.user_nickName));
		assertEquals("2", text(first, R.id.good_num));
		LinearLayout replies = (LinearLayout) first.findViewById(R.id.linearLayout1);
		assertEquals(2, replies.getChildCount());
		assertEquals("1楼", text(replies.getChildAt(0), R.id.level));
		assertEquals("一起去报名", text(replies.getChildAt(0), R.id.replay_content));

		first.findViewById(R.id.zan_container).performClick();
		// The count changes on screen before the server confirms; the server-side count is awaited
		// separately.
		assertEquals("3", text(first, R.id.good_num));
		waitFor(() -> likes(12) == 3);
		first.findViewById(R.id.zan_container).performClick();
		assertEquals("2", text(first, R.id.good_num));
		waitFor(() -> likes(12) == 2);
		first.findViewById(R.id.zan_container).performClick();
		// A third click likes again, ending at 3 so the liked state can be checked after the
		// reload.
		waitFor(() -> likes(12) == 3);

		send(first.findViewById(R.id.replay_container), "我也去");
		JSONArray rows = new JSONArray(Server.dump("newsComments"));
		JSONObject reply = rows.getJSONObject(rows.length() - 1);
		assertEquals("我也去", reply.getString("content"));
		assertEquals("tom", reply.getString("user"));
		// Matches the "commentID-userName" form of PCommentsID for comment 12 by 小亮.
		assertEquals("12-小亮", reply.getString("parent"));

		// rows 11.. from the footer, then a new comment: back on the list, rows 1..10 again, the new one first
		list.performItemClick(null, list.getCount() - 1, 0);
		waitFor(() -> list.getCount() == 1 + 12 + 1);
		// Paused while the send screen is in front, so resuming reloads the list.
		c.pause();
		send(c.get().findViewById(R.id.comments), "什么时候截止？");
		// The application's shared news entry now counts 13 comments.
		assertEquals("13", ((Utils.NewsInfo) ((MyApplication) c.get().getApplication()).getData("news")).news_comments);
		c.resume();
		waitFor(() -> list.getCount() == 1 + 10 + 1 && text(row(list, 0), R.id.comment_content).equals("什么时候截止？"));
		assertEquals("我", text(row(list, 0), R.id.user_nickName));
		assertEquals("3", text(row(list, 1), R.id.good_num));
		// Comment 12, now second, keeps tom's like after the reload.
		assertTrue(((Utils.NewsCommentsInfo) list.getAdapter().getItem(2)).isZan);
	}
}
