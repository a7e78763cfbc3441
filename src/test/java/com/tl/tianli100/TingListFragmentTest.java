/*
 * Drives the i听 list tab of MainActivity against the test server, covering paging when the list is
 * scrolled to its end, the buy confirmation, the points check and the start of the detail screen.
 * Before each test, setUp starts the server, opens the tab whose button is button3 and keeps the
 * host activity and its list in fields. Loading is asynchronous, so each step waits on the
 * adapter's row count before it acts. The static helpers dialog, detailStarted and row are shared
 * with TingSearchActivityTest, which imports the first two.
 */
package com.tl.tianli100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.tl.TestSupport;
import com.tl.utility.Utils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Server;

@RunWith(TestSupport.Runner.class)
public class TingListFragmentTest {
	/**
	 * Set by setUp for every test; freeItemTakenWithoutAsking replaces both after it rebuilds the
	 * activity.
	 */
	MainActivity host;
	ListView list;

	/** Tab 2 (i听) of MainActivity. */
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		host = TestSupport.tab(R.id.button3);
		// getView() is null until the fragment has created its view, so this lookup relies on the
		// tab having been shown on the line before.
		list = (ListView) host.getSupportFragmentManager().findFragmentById(R.id.fragment3).getView().findViewById(R.id.listView);
	}

	/** Waits for the confirmation dialog showing message and returns it. */
	static AlertDialog dialog(final String message) throws Exception {
		TestSupport.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is a subclass of AlertDialog, so it is excluded here; otherwise a
			// loading spinner could satisfy the wait. The message must match exactly.
			return d != null && !(d instanceof ProgressDialog) && d.isShowing()
					&& message.equals(shadowOf(d).getMessage().toString());
		});
		// Reads the latest dialog again instead of keeping the one the condition saw; the two are
		// the same unless another dialog opens between the reads.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for the detail screen to be started and returns the id of the item it was given. */
	static int detailStarted(android.app.Activity from) throws Exception {
		// A one-slot array, because a lambda may only capture effectively final locals and the
		// condition still has to hand the intent out.
		final Intent[] next = new Intent[1];
		// Robolectric's getNextStartedActivity removes the intent it returns, so a later call sees
		// only activities started after this one.
		TestSupport.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(TingDetailActivity.class.getName(), next[0].getComponent().getClassName());
		// The item reaches the detail screen as a serialized Utils.TingInfo under the key
		// "TingInfo"; if that extra is missing, this line throws a NullPointerException.
		return ((Utils.TingInfo) next[0].getSerializableExtra("TingInfo")).id;
	}

	/** The first row of the server's table whose key has value. */
	static JSONObject row(String table, String key, Object value) throws Exception {
		// Values are compared as text, so an int and a String holding the same digits both match a
		// numeric column; opt gives null for a missing key, which turns into the text "null".
		JSONArray rows = new JSONArray(Server.dump(table));
		for (int i = 0; i < rows.length(); i++)
			if (String.valueOf(value).equals(rows.getJSONObject(i).opt(key) + ""))
				return rows.getJSONObject(i);
		// When no row matches, the caller's getInt fails with a NullPointerException rather than
		// an assertion message.
		return null;
	}

	/** Two pages (the second short, so paging ends); a buy is refused without points, and goes through once a test credits them. */
	@Test
	public void pagesAndBuysWithPoints() throws Exception {
		TestSupport.login("ting13");
		// There are 11 adapter rows: a first page of 10 items plus the footer view, which the
		// list's adapter counts.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 11);
		// Selecting position 9 scrolls far enough that the footer at position 10 is the last
		// visible row.
		list.setSelection(9);
		TestSupport.waitFor(() -> list.getLastVisiblePosition() == 10);
		// Robolectric does no real scrolling, so the idle callback is fired by hand; with the end
		// in sight it makes the fragment fetch the next page.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 12 rows means the second page added only 1 item, and that short page ends paging.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 12);
		// The footer stays in the adapter but is hidden once no more pages are expected.
		assertEquals(View.INVISIBLE, shadowOf(list).getFooterViews().get(0).getVisibility());
		assertEquals("消费点：10\t下载：9", ((Map<?, ?>) list.getAdapter().getItem(2)).get("des"));

		list.performItemClick(null, 1, 0);
		// In this dialog the negative button is the one that goes ahead with the buy.
		dialog("购买需要扣除5点，是否购买？").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.waitFor(() -> "消费点不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
		// A refused buy must open no detail screen.
		assertEquals(null, shadowOf(host).getNextStartedActivity());

		// Credits exactly the 5-point price, so after the buy the balance is 0, as checked below.
		Server.creditPoints("ting13", 5);
		list.performItemClick(null, 1, 0);
		dialog("购买需要扣除5点，是否购买？").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(2, detailStarted(host));
		assertEquals(0, row("users", "name", "ting13").getInt("points"));
		assertTrue(Server.dump("tingBuys").contains("{\"user\":\"ting13\",\"ting\":2"));
	}

	/** A 高中 student's list holds that level's items; a 0-point item is taken at once, with no dialog; the footer row is no item. */
	@Test
	public void freeItemTakenWithoutAsking() throws Exception {
		TestSupport.login("ting13free");
		// The identity is set before a fresh MainActivity is built so that the new activity reads
		// it; the host from setUp is dropped.
		Utils.identity = 2;
		Utils.setIdentity(host);
		host = Robolectric.buildActivity(MainActivity.class).setup().get();
		((View) host.findViewById(R.id.button_testbook).getParent()).findViewById(R.id.button3).performClick();
		// The list is looked up again because it belongs to the rebuilt activity.
		list = (ListView) host.getSupportFragmentManager().findFragmentById(R.id.fragment3).getView().findViewById(R.id.listView);
		// 3 rows: the two items of that level plus the footer.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("英语听力 第12课 假期旅行", ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
		// Item 1 costs 0 points, so tapping it starts the detail screen straight away with no
		// confirmation.
		list.performItemClick(null, 1, 0);
		assertEquals(13, detailStarted(host));
		assertTrue(Server.dump("tingBuys").contains("{\"user\":\"ting13free\",\"ting\":13"));
		// Position 2 is the footer, so it must not be clickable as an item.
		assertFalse(list.getAdapter().isEnabled(2));
	}
}
