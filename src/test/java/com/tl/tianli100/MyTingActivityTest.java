/*
 * Checks MyTingActivity's two list segments against state the stub server builds from the app's
 * own network tasks. It first buys items 1 and 4, then commits one result for item 1 with one
 * right answer. Only then does it open the activity. The first segment must list the items with
 * the latest first. The second must list results, and tapping a result must start the item's
 * detail.
 */
package com.tl.tianli100;

import static com.tl.TestSupport.run;
import static com.tl.tianli100.TingListFragmentTest.detailStarted;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.tl.TestSupport;
import com.tl.utility.NetWork;
import com.tl.utility.Segment2Button;
import com.tl.utility.Utils;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(TestSupport.Runner.class)
public class MyTingActivityTest {
	/**
	 * Buy and commit tasks are only given an id here, so a bare TingInfo with nothing else set is
	 * enough.
	 */
	static Utils.TingInfo item(int id) {
		Utils.TingInfo info = new Utils.TingInfo();
		info.id = id;
		return info;
	}

	/** The user's items (latest first) and, on the second segment, results; a result opens its item. */
	@Test
	public void ownedItemsAndResults() throws Exception {
		TestSupport.startServer();
		TestSupport.login("ting16");
		for (int id : new int[] { 1, 4 }) {
			NetWork.NetWorkBuyTing buy = new NetWork.NetWorkBuyTing();
			buy.tingInfo = item(id);
			run(buy);
		}
		// The result is committed after the buys, so the server already holds item 1 for this user
		// when it takes the result.
		NetWork.NetWorkCommitTingResult commit = new NetWork.NetWorkCommitTingResult();
		commit.tingInfo = item(1);
		commit.tingResultInfo = new Utils.TingResultInfo();
		commit.tingResultInfo.rightnum = 1;
		run(commit);

		MyTingActivity a = Robolectric.setupActivity(MyTingActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.listView);
		// Rows arrive from a background load, so the test polls for the count instead of reading
		// the adapter at once.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
		// Item 4 was bought after item 1, so latest-first puts it at position 0.
		assertEquals("英语听力 第4课 周末计划", ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));

		((Segment2Button) a.findViewById(R.id.segmentButton)).getChildAt(1).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		// The committed rightnum of 1 shows as 1 right out of 2, which is 1/2 = 50%.
		assertEquals("共2道题 正确1道题    正确率50%", ((Map<?, ?>) list.getAdapter().getItem(0)).get("des"));
		list.performItemClick(null, 0, 0);
		assertEquals(1, detailStarted(a));
	}
}
