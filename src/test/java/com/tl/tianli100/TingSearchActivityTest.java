/*
 * Drives TingSearchActivity against the test server. A keyword search is paged by scrolling to the
 * end, a second keyword replaces the rows, and a result is bought through the confirmation dialog,
 * using the helpers from TingListFragmentTest.
 */
package com.tl.tianli100;

import static com.tl.tianli100.TingListFragmentTest.detailStarted;
import static com.tl.tianli100.TingListFragmentTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.tl.TestSupport;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(TestSupport.Runner.class)
public class TingSearchActivityTest {
	/** A keyword's results page by page; a new search replaces them; a free item still asks before it is taken. */
	@Test
	public void searchesPagesAndBuys() throws Exception {
		// This class has no @Before, so the test starts the server itself.
		TestSupport.startServer();
		TestSupport.login("ting14");
		TingSearchActivity a = Robolectric.setupActivity(TingSearchActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.listView);
		EditText search = (EditText) a.findViewById(R.id.search);
		search.setText("听力");
		// Sends the keyboard's search action, which is what starts a query.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 11);
		list.setSelection(9);
		TestSupport.waitFor(() -> list.getLastVisiblePosition() == 10);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 14 rows: 13 results over two pages plus the footer.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 14);

		search.setText("问路");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// 2 rows, the single match plus the footer, shows that the earlier rows were replaced and
		// not appended to.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("英语听力 第1课 问路", ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
		list.performItemClick(null, 0, 0);
		// Unlike the list tab, a 0-point item still asks for confirmation here.
		dialog("购买需要扣除0点，是否购买？").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(1, detailStarted(a));
	}
}
