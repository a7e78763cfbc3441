/*
 * Exercises the question bank end to end against the stub server. It covers the subject tabs,
 * knowledge points, practice, the wrong-answer book, running out of points, running out of
 * questions, and stored scores. Shared helpers open a subject tab and start a practice with given
 * extras. Another helper answers a question by picking an option and pressing next, then waiting
 * for the following question. State the server kept is read back through the app's own network
 * tasks, which TestSupport.run completes before returning. setUp starts the server and fixes
 * Utils.identity before each test, since several screens depend on it.
 */
package com.tl.tianli100;

import static com.tl.TestSupport.login;
import static com.tl.TestSupport.run;
import static com.tl.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tl.TestSupport;
import com.tl.activitys.TestKnowledgePointActivity;
import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(TestSupport.Runner.class)
public class QuestionBankTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		Utils.identity = 1; // 初中
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** What the server kept, read back through the app's own tasks (they run one after another). */
	static int serverPoints(String user) throws Exception {
		NetWork.NetWorkCheckLogin check = new NetWork.NetWorkCheckLogin();
		check.userName = user;
		run(check);
		return Utils.GetUserInfo().mTestPoint;
	}

	/**
	 * Asks for one page of up to 20 rows of the given type, so any book in these tests fits in a
	 * single page.
	 */
	static int wrongBook(int type) throws Exception {
		NetWork.NetWorkMyTestList list = new NetWork.NetWorkMyTestList();
		list.type = type;
		list.count = 20;
		return run(list).datas.size();
	}

	/** The intent that a subject button of MainActivity's tab 3 (题库, TestFragment) starts. */
	static Intent tab(int button) {
		MainActivity host = TestSupport.tab(R.id.button4);
		host.getSupportFragmentManager().findFragmentById(R.id.fragment4).getView().findViewById(button).performClick();
		return shadowOf(host).getNextStartedActivity();
	}

	/**
	 * The extras name the subject type, the knowledge point ids and the difficulty. The helper
	 * waits for mTestInfo because the first question is fetched in the background.
	 */
	static TestDetailActivity practice(int type, String points, int difficulty) throws Exception {
		Intent i = new Intent().putExtra("Tag_Type", type).putExtra("Tag_DateType", 0)
				.putExtra("Tag_KnowlegeID", points).putExtra("Tag_Difficulty", difficulty);
		final TestDetailActivity a = Robolectric.buildActivity(TestDetailActivity.class, i).setup().get();
		waitFor(() -> a.mTestInfo != null);
		return a;
	}

	/** Picks option, presses "next" and waits for the next answer from the server. */
	static void answer(final TestDetailActivity a, int option) throws Exception {
		final Utils.TestInfo shown = a.mTestInfo;
		a.layouts.get(option).performClick();
		a.findViewById(R.id.nav_right).performClick();
		waitFor(() -> a.mTestInfo != shown || a.isFinishing());
	}

	/** 语文's points with children under parents and summed counts; expand, a difficulty, start. */
	@Test
	public void knowledgePoints() throws Exception {
		login("kp");
		// A subject with no question bank starts nothing and only toasts.
		assertNull(tab(R.id.button2));
		assertEquals("题库正在准备中", ShadowToast.getTextOfLatestToast());
		final Activity a = Robolectric.buildActivity(TestKnowledgePointActivity.class, tab(R.id.button1)).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listView_knoledge_point);
		// Waiting for three drawn rows, not adapter items, makes getChildAt below safe.
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("10", text(a, R.id.test_point));
		View row = list.getChildAt(0);
		assertEquals("字词", ((TextView) row.findViewById(R.id.textview_knowlege)).getText());
		// 6 is the parent's own count summed with its children's counts.
		assertEquals("6", ((TextView) row.findViewById(R.id.test_count)).getText());
		// Starting with no difficulty chosen is refused with a toast.
		row.findViewById(R.id.imageview_dotest).performClick();
		assertEquals("请选择难度", ShadowToast.getTextOfLatestToast());
		// Tapping the name expands the row, and its sub-points are then added into the row's
		// container.
		row.findViewById(R.id.textview_knowlege).performClick();
		View sub = ((ViewGroup) row.findViewById(R.id.container)).getChildAt(1);
		assertEquals("字形", ((TextView) sub.findViewById(R.id.addtextview_knowlege)).getText());
		// The second star picks difficulty 2 for this sub-point alone, so the intent carries 2 and
		// the sub-point's id 12.
		sub.findViewById(R.id.addStar2Container).performClick();
		sub.findViewById(R.id.addImageview_dotest).performClick();
		Intent test = shadowOf(a).getNextStartedActivity();
		assertEquals(TestDetailActivity.class.getName(), test.getComponent().getClassName());
		assertEquals("12", test.getStringExtra("Tag_KnowlegeID"));
		assertEquals(2, test.getIntExtra("Tag_Difficulty", 0));
		assertEquals(1, test.getIntExtra("Tag_Type", 0));

		// Passing the same row back as convertView for position 1 imitates a scroll that recycles
		// it. The star image must then reflect position 1, not the difficulty 3 just set on
		// position 0.
		row.findViewById(R.id.star3Container).performClick(); // 字词, difficulty 3
		assertEquals(row, list.getAdapter().getView(1, row, list)); // scrolled: the row shows 病句, no sub-points
		assertEquals(R.drawable.start31, shadowOf(((ImageView) row.findViewById(R.id.imageView_test_start_3)).getDrawable()).getCreatedFromResId());
		// The tap on the recycled row must act on position 1, which leaves 字词's open flag
		// untouched.
		row.findViewById(R.id.textview_knowlege).performClick();
		assertTrue(((Utils.KnowledgePoint) list.getAdapter().getItem(0)).subPointShow); // 字词 stays open
	}

	/** Right and wrong answers, points and the wrong-answer book on the server, the result. */
	@Test
	public void practiceRightWrongAndDone() throws Exception {
		login("pr");
		TestDetailActivity a = practice(1, "11-2", 1);
		String first = a.mTestInfo.qID;
		// Passing result picks the right option.
		answer(a, a.mTestInfo.result);
		assertEquals("回答正确", ShadowToast.getTextOfLatestToast());
		String second = a.mTestInfo.qID;
		// Shifting result by one wraps around the options, so it always picks a wrong one. With
		// four options and result 3 it picks (3+1)%4 = 0.
		answer(a, (a.mTestInfo.result + 1) % a.mTestInfo.answers.size());
		assertEquals("回答错误，已加入错题本！可前往个人中心查看", ShadowToast.getTextOfLatestToast());
		// One wrong answer costs one point, which leaves 9 on the screen.
		assertEquals("9", text(a, R.id.dot));
		assertEquals(1, wrongBook(1));
		// The first question was answered today, so it is not served again as the second.
		assertNotEquals(first, second); // answered today: not asked again
		assertNotEquals(second, a.mTestInfo.qID);
		// The book button adds the question now shown to the wrong-answer book, which takes the
		// server's count from 1 to 2.
		a.findViewById(R.id.book).performClick();
		a.findViewById(R.id.done).performClick();
		// TestResultActivity is set up on its own because Robolectric does not launch the started
		// intent. The assertions after it check what it reads.
		Activity result = Robolectric.setupActivity(TestResultActivity.class);
		assertEquals(TestResultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// One right out of two answers scores 50.
		assertEquals("50分", text(result, R.id.textView));
		assertEquals("总答题数： 2道", text(result, R.id.textView1));
		SharedPreferences p = a.getSharedPreferences("TestInfo", Activity.MODE_PRIVATE);
		// The count and best score are stored in the TestInfo preferences under keys that start
		// with the subject's prefix.
		assertEquals(2, p.getInt("YUWENdaTiCount", 0));
		assertEquals(50, p.getInt("YUWENScore", 0));
		assertEquals(2, wrongBook(1));
		assertEquals(9, serverPoints("pr"));
	}

	/** 语文's wrong-answer book page by page (a short page ends it); a row opens the question in review. */
	@Test
	public void wrongAnswerBook() throws Exception {
		login("wb");
		// Twelve ids fill two pages of the 语文 book. The thirteenth, 301, must not appear, since
		// the book stops at 12 rows.
		for (String q : "101 102 103 104 105 106 107 108 109 110 111 112 301".split(" ")) {
			NetWork.NetWorkAddWrongTest add = new NetWork.NetWorkAddWrongTest();
			add.info = new Utils.TestInfo();
			add.info.qID = q;
			run(add);
		}
		Activity menu = Robolectric.setupActivity(MyTestActivity.class);
		menu.findViewById(R.id.button1).performClick();
		final MyTestListActivity a = Robolectric.buildActivity(MyTestListActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		assertEquals("语文错题本", text(a, R.id.nav_title));
		final ListView list = (ListView) a.findViewById(R.id.listView);
		// Pages hold 10 rows, and position 10 is the loading footer, which takes no clicks.
		waitFor(() -> a.mDatas.size() == 10);
		assertFalse(list.getAdapter().isEnabled(10)); // the loading footer
		list.setSelection(9);
		waitFor(() -> list.getLastVisiblePosition() == 10);
		// Robolectric does not report scroll states by itself, so the idle state is sent by hand
		// once the footer is visible. That is what asks for the next page.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page brings only 2 rows, a short page, so mEnd is set and no further page is
		// asked for.
		waitFor(() -> a.mDatas.size() == 12);
		// Row titles are numbered from 1, so index 10 shows as 11.
		assertEquals("11,“温故而知新”中“故”的意思是", a.mDatas.get(10).get("title"));
		assertTrue(a.mEnd);
		// Position 11 is the last row, the twelfth question, and it opens in review mode.
		list.performItemClick(null, 11, 0);
		Activity review = Robolectric.buildActivity(TestDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("“海内存知己”的下一句是", text(review, R.id.textViewTitle));
		// In review mode the answer bar is hidden, and next reveals the answer and its explanation
		// instead of moving on.
		assertEquals(View.GONE, review.findViewById(R.id.layoutBottom).getVisibility());
		review.findViewById(R.id.nav_right).performClick();
		assertEquals(View.VISIBLE, review.findViewById(R.id.layoutParse).getVisibility());
		assertEquals("答案：A ", text(review, R.id.textViewAnswer));
		assertEquals("解析：出自王勃《送杜少府之任蜀州》。", text(review, R.id.textViewPares));
	}

	/** The last point spent on a wrong answer ends the test; the server keeps 0 and the tab and a sub-point's start refuse. */
	@Test
	public void noPointsLeft() throws Exception {
		login("np");
		NetWork.NetWorkSetUserTestPoint set = new NetWork.NetWorkSetUserTestPoint();
		set.point = 1;
		// The user starts with exactly one point, so a single wrong answer spends it all.
		run(set);
		assertEquals(1, serverPoints("np"));
		TestDetailActivity a = practice(1, "11-2", 1);
		answer(a, (a.mTestInfo.result + 1) % a.mTestInfo.answers.size());
		assertEquals("回答错误，您今天的奖章用光了", ShadowToast.getTextOfLatestToast());
		// Running out of points ends the practice by starting the result screen.
		assertEquals(TestResultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, serverPoints("np"));
		// Both the subject tab and a sub-point's start check the points and refuse at 0.
		assertNull(tab(R.id.button1));
		assertEquals("您今天的点数用完了，请明天再来", ShadowToast.getTextOfLatestToast());

		// The toast is cleared so the later check cannot pass on the toast already shown above.
		ShadowToast.reset();
		Intent kp = new Intent().putExtra("Tag_Type", 1).putExtra("Tag_DateType", 0);
		Activity points = Robolectric.buildActivity(TestKnowledgePointActivity.class, kp).setup().get();
		final ListView list = (ListView) points.findViewById(R.id.listView_knoledge_point);
		waitFor(() -> list.getChildCount() == 3);
		list.getChildAt(0).findViewById(R.id.textview_knowlege).performClick();
		View sub = ((ViewGroup) list.getChildAt(0).findViewById(R.id.container)).getChildAt(1);
		sub.findViewById(R.id.addStar2Container).performClick();
		sub.findViewById(R.id.addImageview_dotest).performClick();
		assertEquals("您今天的点数用完了，请明天再来", ShadowToast.getTextOfLatestToast());
		// No intent may be started when points are out.
		assertNull(shadowOf(points).getNextStartedActivity());
	}

	/** Questions answered today are not asked again; none left, or none at all, is said so; no answer leaves nothing to answer. */
	@Test
	public void noMoreQuestions() throws Exception {
		login("nm");
		// Points 12 at difficulty 3 hold only question 106, so after it is answered there is
		// nothing left to ask.
		TestDetailActivity a = practice(1, "12", 3);
		assertEquals("106", a.mTestInfo.qID);
		answer(a, a.mTestInfo.result);
		assertEquals("暂无更多题目", ShadowToast.getTextOfLatestToast());
		// Points 11 at difficulty 4 have no questions at all, which is reported in a dialog and
		// not a toast.
		practice(1, "11", 4);
		assertEquals("矮油，你来早了，试题还没准备好，去试试别难度",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		String server = NetWork.HOST_URL;
		// Nothing listens on port 1 of the loopback address, so every fetch fails.
		NetWork.HOST_URL = "http://127.0.0.1:1/"; // no server: the first question never comes
		final TestDetailActivity b = Robolectric.buildActivity(TestDetailActivity.class,
				new Intent().putExtra("Tag_Type", 1).putExtra("Tag_DateType", 0)).setup().get();
		// The wait is for the task to end rather than for a question, since none arrives.
		waitFor(() -> b.mTask.getStatus() == AsyncTask.Status.FINISHED);
		b.layouts.get(0).performClick();
		// With no question shown, pressing next fetches again instead of grading, and that fetch
		// also fails.
		b.findViewById(R.id.nav_right).performClick(); // asks again
		waitFor(() -> b.mTask.getStatus() == AsyncTask.Status.FINISHED);
		b.findViewById(R.id.done).performClick();
		// HOST_URL is put back before the assertion, so later tests still reach the stub server
		// even if the assertion fails.
		NetWork.HOST_URL = server;
		// Finishing with no answers scores 0. That score is read from TestResultActivity.text.
		assertEquals("0分", TestResultActivity.text);
	}

	/** A subject's best score and count show under the keys they are saved under; no answers, no medal. */
	@Test
	public void scoreCountAndMedal() throws Exception {
		login("bs");
		// Type 3 at points 40 and difficulty 1. One right answer out of one scores 100 and shows
		// the medal.
		TestDetailActivity a = practice(3, "40", 1);
		answer(a, a.mTestInfo.result);
		a.findViewById(R.id.done).performClick();
		assertEquals(View.VISIBLE, Robolectric.setupActivity(TestResultActivity.class).findViewById(R.id.zhang).getVisibility());
		Intent kp = new Intent().putExtra("Tag_Type", 3).putExtra("Tag_DateType", 0);
		Activity english = Robolectric.buildActivity(TestKnowledgePointActivity.class, kp).setup().get();
		// The knowledge-point screen for type 3 reads back the best score and the count stored by
		// that finished practice.
		assertEquals("100", text(english, R.id.textview_score));
		assertEquals("1", text(english, R.id.count));
		// A second practice finished without answering scores 0 and shows no medal.
		practice(3, "40", 1).findViewById(R.id.done).performClick();
		Activity result = Robolectric.setupActivity(TestResultActivity.class);
		assertEquals("0分", text(result, R.id.textView));
		assertEquals(View.GONE, result.findViewById(R.id.zhang).getVisibility());
	}
}
