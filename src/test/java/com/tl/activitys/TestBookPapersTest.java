/*
 * Covers the test papers of book 1 for the logged-in user "tom". Papers are described, taken as a
 * timed challenge or as a self-test, and then scored, explained and ranked. papers() builds the
 * paper list and waits for its three rows. tick and answer click option checkboxes by their letter
 * and then move to the next question. submit confirms the submit dialog and returns the intent of
 * the score screen. The static helpers book, row, next and text are also used by the comment and
 * book-grid tests. Each screen is built from the intent that the previous one started, so the
 * order of the steps matters.
 */
package com.tl.activitys;

import static com.tl.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tl.TestSupport;
import com.tl.entity.BookTestInfo;
import com.tl.entity.TestBookDirectoryInfo;
import com.tl.tianli100.R;
import com.tl.utility.NetWork;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.Server;

@RunWith(TestSupport.Runner.class)
public class TestBookPapersTest {
	@Before
	public void setUp() throws Exception {
		// Every test starts from the seeded server with tom logged in, so tom's earlier challenge
		// and self-test state is the same in each test.
		TestSupport.startServer();
		Server.reset();
		TestSupport.login("tom");
	}

	/** Description, a timed challenge, score with rank and chart, answers, explanation, ranking, results. */
	@Test
	public void challengeScoreAnswersRanking() throws Exception {
		ListView papers = papers();
		// Tapping the first paper's name starts the description, and that text says a self-test
		// does not count toward the ranking.
		papers.getChildAt(0).findViewById(R.id.tv_downtestName).performClick();
		assertTrue(next(papers).getStringExtra("testContent").contains("自测不计入排行"));
		papers.getChildAt(1).findViewById(R.id.btn_challenge).performClick();
		// This draws a row while the challenge questions are still loading, and the list activity
		// must still go on to finish.
		papers.getAdapter().getView(2, null, papers); // a row drawn while the questions load
		waitFor(() -> ((Activity) papers.getContext()).isFinishing());

		Intent challenge = next(papers);
		// The challenge intent carries the directory entry of the tapped paper, and its name
		// matches the name on that row.
		assertEquals(BookDetailActivityTest.text(papers.getChildAt(1), R.id.tv_downtestName), ((TestBookDirectoryInfo) challenge.getSerializableExtra("bookDirectoryInfo")).DirectoryName);
		SelfTestActivity test = Robolectric.buildActivity(SelfTestActivity.class, challenge).setup().get();
		assertEquals(View.VISIBLE, test.findViewById(R.id.lay_tiaozhan_dialog).getVisibility());
		test.findViewById(R.id.btn_dati).performClick();
		// After btn_dati and 3 seconds, the countdown title reads 00:19:5x, which shows that the
		// timer starts at 20 minutes.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(text(test, R.id.nav_title_in_directory).startsWith("00:19:5"));
		answer(test, "A"); // wrong: B
		// C then A ticks both options, and B is ticked and then unticked, so the recorded answer
		// is A and C.
		answer(test, "C", "B", "A", "B"); // right: A,C in any order, B unchecked again
		answer(test, "A"); // right; the last question asks to submit
		Intent scored = submit(test);
		// With the German locale a decimal would be written with a comma, and the score texts
		// below must still parse and show correctly.
		Locale.setDefault(Locale.GERMANY); // a decimal comma
		ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class, scored).setup().get();
		assertEquals("20", text(score, R.id.tv_test_scrore));
		// The error score is shown as a negative number.
		assertEquals("-10", text(score, R.id.tv_error_score));
		assertTrue(((LinearLayout) score.findViewById(R.id.layout_tiaozhan)).getChildAt(0) instanceof GraphicalView);
		// The rank is loaded after the score screen opens, so the test waits for it.
		waitFor(() -> "挑战排名当前第2名".equals(text(score, R.id.cs_ranking)));

		score.findViewById(R.id.error_parsing).performClick();
		ErrorParsingActivity answers = Robolectric.buildActivity(ErrorParsingActivity.class, next(score.findViewById(R.id.error_parsing))).setup().get();
		View wrong = row((ListView) answers.findViewById(R.id.errGridView), 0);
		assertEquals("A", ((TextView) wrong.findViewById(R.id.tv_my_answer)).getText());
		// The wrong answer is shown in red and the right one is not, and the right answer keeps
		// the order it was ticked in, "C,A".
		assertEquals(Color.RED, ((TextView) wrong.findViewById(R.id.tv_my_answer)).getCurrentTextColor());
		TextView right = (TextView) row((ListView) answers.findViewById(R.id.errGridView), 1).findViewById(R.id.tv_my_answer);
		assertEquals("C,A", right.getText());
		assertNotEquals(Color.RED, right.getCurrentTextColor());
		wrong.findViewById(R.id.tv_parsing).performClick();
		SeeParsingActivity parsing = Robolectric.buildActivity(SeeParsingActivity.class, next(wrong)).setup().get();
		// The explanation stays hidden until btn_parsing is tapped.
		parsing.findViewById(R.id.btn_parsing).performClick();
		assertEquals(View.VISIBLE, parsing.findViewById(R.id.tx_parsing).getVisibility());

		ListView again = papers();
		// Once the challenge is done, the paper's challenge button shows the score "20.0" in its
		// place.
		assertEquals("20.0", ((TextView) again.getChildAt(1).findViewById(R.id.btn_challenge)).getText());
		again.getChildAt(1).findViewById(R.id.tv_titlenum).performClick();
		BookTopActivity top = Robolectric.buildActivity(BookTopActivity.class, next(again)).setup().get();
		View second = row((ListView) top.findViewById(R.id.topListView), 1);
		assertEquals("tom", ((TextView) second.findViewById(R.id.tx_admin)).getText());
		assertEquals("2", ((TextView) second.findViewById(R.id.tx_score)).getText());
		((Activity) again.getContext()).findViewById(R.id.book_challenge_result).performClick();
		ChallengeResultActivity results = Robolectric.buildActivity(ChallengeResultActivity.class, next(again)).setup().get();
		ListView bars = (ListView) results.findViewById(R.id.listview_challenge);
		assertEquals("20.0", ((TextView) row(bars, 0).findViewById(R.id.tx_tiaozhan)).getText());
		// The results list has one bar per recorded challenge, and the first bar shows 20.0.
		assertEquals(2, bars.getCount());
	}

	/** The challenge's time runs out; each delay gives 10 minutes more at once; a multiple answer stays through the delays and a step back; the countdown ends with the page. */
	@Test
	public void challengeTimeDelaysAndEndsWithThePage() throws Exception {
		papers().getChildAt(1).findViewById(R.id.btn_challenge).performClick();
		// next reads the intent started by the challenge tap of the earlier list.
		ActivityController<SelfTestActivity> timed = Robolectric.buildActivity(SelfTestActivity.class, next(papers())).setup();
		timed.get().findViewById(R.id.btn_dati).performClick();
		answer(timed.get(), "B"); // right
		// tick does not move on, so the A,C answer is still on screen while the time-up dialogs
		// come and go.
		tick(timed.get(), "C", "A"); // right: A,C
		for (int delay = 0; delay < 2; delay++) {
			// The first wait of 20 minutes uses up the whole countdown, and after each delay 10
			// more minutes reach the dialog again.
			ShadowLooper.idleMainLooper(delay == 0 ? 20 : 10, TimeUnit.MINUTES);
			AlertDialog up = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(up.isShowing());
			assertEquals("答题时间到！是否提交你的试题？", shadowOf(up).getMessage());
			// The negative button is the delay, and it keeps the test running.
			up.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		// No letters are given, so this call only moves on, and book_px_test then steps back to
		// the question with A,C.
		answer(timed.get()); // on after the delays, and back
		timed.get().findViewById(R.id.book_px_test).performClick();
		ShadowLooper.idleMainLooper();
		answer(timed.get(), "B", "B"); // still A,C, B ticked and unticked again
		answer(timed.get(), "B"); // wrong: A
		// Two right answers out of three give a score of 20.
		assertEquals(20, submit(timed.get()).getIntExtra("score", -1));
		timed.pause().stop().destroy();
		// After the page is destroyed, 10 more minutes pass without a new time-up dialog being
		// shown.
		ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
		assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** A self-test is recorded and then bars the challenge; a wrong number of picks costs its score once. */
	@Test
	public void selfTestScoresWrongPicksOnceAndBarsChallenge() throws Exception {
		papers().getChildAt(2).findViewById(R.id.btn_myselftest).performClick();
		SelfTestActivity test = Robolectric.buildActivity(SelfTestActivity.class, next(papers())).setup().get();
		// btn_giveup is pressed here instead of btn_dati, so the untimed self-test runs.
		test.findViewById(R.id.btn_giveup).performClick();
		answer(test, "B", "C"); // the answer is B alone
		answer(test, "A");
		Intent score = submit(test);
		assertEquals(10, score.getIntExtra("score", -1));
		// Ticking B and C where only B is right costs that question's 10 points once, not once for
		// each pick.
		assertEquals(10, score.getIntExtra("errScore", -1));

		papers().getChildAt(2).findViewById(R.id.btn_challenge).performClick();
		// The self-test recorded for paper 3 makes the challenge button give this toast instead of
		// starting.
		assertEquals("您已经自测过了！（自测过就不能进行挑战了哦~）", ShadowToast.getTextOfLatestToast());
	}

	/** Book id as the app's own task gets it for user. */
	public static BookTestInfo book(String user, int id) throws Exception {
		NetWork.GetAllBook all = new NetWork.GetAllBook();
		all.QueryParams = "";
		all.UserName = user;
		for (Object b : TestSupport.run(all).datas)
			if (((BookTestInfo) b).TbID == id)
				return (BookTestInfo) b;
		return null;
	}

	/** The paper list of book 1, loaded. */
	ListView papers() throws Exception {
		Activity a = Robolectric.buildActivity(TestBookTestDownloadActivity.class,
				new Intent().putExtra("book_down_body", book("tom", 1))).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView1);
		// The list rows are drawn only after the papers have loaded, and book 1 has three papers.
		waitFor(() -> list.getChildCount() == 3);
		return list;
	}

	/** Ticks the options of the current question (again to untick) and goes on. */
	static void answer(SelfTestActivity test, String... letters) throws Exception {
		tick(test, letters);
		test.findViewById(R.id.book_next_test).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Ticks the options of the current question (again to untick). */
	static void tick(SelfTestActivity test, String... letters) throws Exception {
		// Waits for the four options of the question and clicks each checkbox whose text equals a
		// letter, in the given order. A repeated letter therefore unticks the box again.
		ViewGroup grid = (ViewGroup) test.findViewById(R.id.gridView);
		waitFor(() -> grid.getChildCount() == 4);
		for (String letter : letters)
			for (int i = 0; i < grid.getChildCount(); i++) {
				CheckBox box = (CheckBox) grid.getChildAt(i).findViewById(R.id.cb_choice);
				if (letter.equals(box.getText().toString()))
					box.performClick();
			}
	}

	/** Says yes to the submit dialog; the intent of the score screen. */
	static Intent submit(SelfTestActivity test) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming the dialog starts the score screen, and its intent is read from the test
		// activity's shadow.
		return shadowOf(test).getNextStartedActivity();
	}

	public static View row(ListView list, int position) throws Exception {
		// Waits until the list has drawn position, because rows appear only after an asynchronous
		// load.
		waitFor(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	/** The intent the activity of view started last. */
	public static Intent next(View view) {
		return shadowOf((Activity) view.getContext()).getNextStartedActivity();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
