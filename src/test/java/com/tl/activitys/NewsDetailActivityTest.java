/*
 * Robolectric tests of the news detail screen, run against the stub server. seedAndLevel resets
 * the server and stores identity 1, and the news-tab and alarm tests call it too. listRow fetches
 * the first page of news with the app's own NetWork task and stores one row in MyApplication under
 * "news". The detail activity is then built with no intent and shows that row: title, comment
 * count, publisher, body with an inline image, sharing, and the comment list.
 */
package com.tl.activitys;

import static com.tl.TestSupport.run;
import static com.tl.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.tl.TestSupport;
import com.tl.app.MyApplication;
import com.tl.tianli100.R;
import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.Server;

@RunWith(TestSupport.Runner.class)
public class NewsDetailActivityTest {
	/** The stub server back at its seed, and the junior level (初中) chosen before. */
	public static void seedAndLevel() throws Exception {
		// The server must be running before reset can bring its data back to the seed.
		TestSupport.startServer();
		Server.reset();
		// The field is set first and then setIdentity is called with the application, so the level
		// is in place before any screen is built.
		Utils.identity = 1;
		Utils.setIdentity(RuntimeEnvironment.getApplication());
	}

	@Before
	public void setUp() throws Exception {
		seedAndLevel();
	}

	/** A list row as NewsFlashFragment hands it over under "news". */
	static Utils.NewsInfo listRow(int index) throws Exception {
		NetWork.NetWorkGetNews list = new NetWork.NetWorkGetNews();
		list.type = NetWork.NetWorkGetNews.GET_NEWS_LIST;
		list.identity = 1;
		list.data = "sp=1&ep=10";
		// The query asks for the first page, sp=1 to ep=10, so index must be below the number of
		// rows returned.
		Utils.NewsInfo news = (Utils.NewsInfo) run(list).datas.get(index);
		((MyApplication) RuntimeEnvironment.getApplication()).addData("news", news);
		return news;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The article with its image from the server, shared, and its comments (read logged out). */
	@Test
	public void articleImageShareComments() throws Exception {
		listRow(0);
		final NewsDetailActivity a = Robolectric.buildActivity(NewsDetailActivity.class).setup().get();
		final TextView body = (TextView) a.findViewById(R.id.news_detail_content);
		// The body fills in asynchronously, so it is empty until the detail request returns.
		waitFor(() -> body.getText().length() > 0);
		assertEquals("中高考报名时间公布", text(a, R.id.news_detail_title));
		assertEquals("12", text(a, R.id.news_detail_comments));
		assertTrue(text(a, R.id.news_data_offer).endsWith("发布者:教务处"));
		assertTrue(body.getText().toString().contains("请考生带好身份证件"));
		// The page marker from the server must not be left in the text that is shown.
		assertFalse(body.getText().toString().contains("NextPage"));
		ImageSpan[] images = ((Spanned) body.getText()).getSpans(0, body.length(), ImageSpan.class);
		assertEquals(1, images.length);
		// The span's drawable is a URLDrawable whose inner drawable only gets real bounds once the
		// image has downloaded.
		final NewsDetailActivity.URLDrawable image = (NewsDetailActivity.URLDrawable) images[0].getDrawable();
		waitFor(() -> image.drawable.getBounds().width() == 40); // photo.png is 40x30
		assertEquals(30, image.drawable.getBounds().height());

		a.findViewById(R.id.share).performClick();
		// The server records each share, and the share's payload is a JSON string in the "data"
		// field.
		waitFor(() -> new JSONArray(Server.dump("shares")).length() == 1);
		String sent = new JSONArray(Server.dump("shares")).getJSONObject(0).getJSONObject("fields").getString("data");
		// The shared text is the title, two spaces, then the detail URL on the stub server's base.
		assertEquals("中高考报名时间公布  " + Server.start().base + "NetWorkGetNewsDetail?ArticleID=1",
				new JSONObject(sent).getString("text"));

		// the comment count opens the list, which a reader who is not logged in sees too
		a.findViewById(R.id.relativeLayout2).performClick();
		// The intent is taken from the detail screen and replayed to build the comments activity.
		Intent open = shadowOf(a).getNextStartedActivity();
		final ListView list = (ListView) Robolectric.buildActivity(NewsCommentsDetail.class, open).setup().get()
				.findViewById(R.id.news_all_comments);
		// For example, 12 rows are the header, the ten comments of the first page and the footer.
		waitFor(() -> list.getCount() == 1 + 10 + 1); // header, rows, footer
		assertEquals("小亮", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.user_nickName)).getText().toString());
	}
}
