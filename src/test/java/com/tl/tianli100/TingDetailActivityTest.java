/*
 * Tests TingDetailActivity, the listening screen, against the stub server with Robolectric's fake
 * MediaPlayer. listen buys an item through the app's own task and opens its detail. It then waits
 * until the downloaded archive has been unpacked into listen.wav and a player exists. After that
 * the tests play and stop audio, answer the question pages and commit. They check the score on the
 * result screen and on the server. They also cover a .rar item, audio that cannot be prepared, an
 * item not bought, an item with no audio, and a download left behind by a closed screen.
 */
package com.tl.tianli100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tl.TestSupport;
import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.Server;

@RunWith(TestSupport.Runner.class)
public class TingDetailActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// Robolectric's MediaPlayer plays what it is told is a 2 s sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/** Buys item id through the app's task, then opens its detail once the audio is unpacked and loaded. */
	static TingDetailActivity listen(int id) throws Exception {
		Utils.TingInfo info = new Utils.TingInfo();
		info.id = id;
		NetWork.NetWorkBuyTing buy = new NetWork.NetWorkBuyTing();
		buy.tingInfo = info;
		// The detail screen must not open for an item that was not bought, so the purchase has to
		// succeed first.
		assertTrue(TestSupport.run(buy).bBuy);
		final TingDetailActivity a = Robolectric.buildActivity(TingDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TingDetailActivity.class).putExtra("TingInfo", info)).setup().get();
		final File audio = new File(Utils.GetTingChildPath(info), "listen.wav");
		// 444 bytes is the size of the unpacked listen.wav. The player is created only after the
		// file is there.
		TestSupport.waitFor(() -> audio.length() == 444 && player(a) != null);
		return a;
	}

	static MediaPlayer player(TingDetailActivity a) {
		// The player is private to the audio view, so it is read by reflection. It stays null when
		// the audio cannot be prepared.
		return ReflectionHelpers.getField(a.mAudioPlayView, "mPlayer");
	}

	/** Taps option n of question page. */
	static void answer(TingDetailActivity a, int page, int n) {
		// n is the option index, from 0 to 2, on the given question page.
		a.mNewScrollViews.get(page).findViewById(new int[] { R.id.layoutAnswer1, R.id.layoutAnswer2, R.id.layoutAnswer3 }[n]).performClick();
	}

	/** The .zip's audio plays to its end; "next" waits for an answer; the score is kept and shared. */
	@Test
	public void listensAnswersAndShares() throws Exception {
		TestSupport.login("ting15");
		TingDetailActivity a = listen(1);
		assertTrue(((TextView) a.findViewById(R.id.subTitle)).getText().toString().startsWith("A: Excuse me"));
		float dp = a.getResources().getDisplayMetrics().density; // both bars wide enough to drag
		// The width checks are in dp so that they hold at any screen density.
		assertTrue(a.findViewById(R.id.playBar).getWidth() >= 200 * dp && a.findViewById(R.id.volumeBar).getWidth() >= 100 * dp);
		a.findViewById(R.id.play).performClick();
		assertTrue(player(a).isPlaying());
		// Three seconds is more than the 2 s length, so playback completes and the button switches
		// back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(player(a).isPlaying());
		assertEquals(R.drawable.btn_stop, shadowOf(((ImageView) a.findViewById(R.id.play)).getDrawable()).getCreatedFromResId());
		// The player is captured before stop, because stop releases it and the view may drop it.
		MediaPlayer playing = player(a); // stop while playing: that player is released
		a.findViewById(R.id.play).performClick();
		a.findViewById(R.id.stop).performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
		// Next with no option chosen is refused with a toast, and the pager stays on page 0.
		a.findViewById(R.id.nav_right).performClick();
		assertEquals("请选择一个答案", ShadowToast.getTextOfLatestToast());
		answer(a, 0, 1);
		a.findViewById(R.id.nav_right).performClick();
		assertEquals(1, a.mNewViewPager.getCurrentItem());
		answer(a, 1, 0);
		a.findViewById(R.id.commit).performClick();
		assertEquals(TestResultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		TestSupport.waitFor(() -> Server.dump("tingResults").contains("\"user\":\"ting15\""));
		// Both answers were right, 2 of 2, so the result shows 100 and the medal.
		assertTrue(Server.dump("tingResults").contains("\"count\":2,\"rightnum\":2"));

		TestResultActivity r = Robolectric.setupActivity(TestResultActivity.class);
		assertEquals("100分", ((TextView) r.findViewById(R.id.textView)).getText().toString());
		assertEquals(View.VISIBLE, r.findViewById(R.id.zhang).getVisibility());
		// The result screen's right button sends a share that the server stores with the score.
		r.findViewById(R.id.nav_right).performClick();
		TestSupport.waitFor(() -> Server.dump("shares").contains("得分100分"));
	}

	/** The .rar's audio is unpacked too; a low score shows no medal; an item not bought does not open, one without audio says so, one closed stops its download. */
	@Test
	public void rarAudioLowScoreAndNotBought() throws Exception {
		TestSupport.login("ting15rar");
		Server.creditPoints("ting15rar", 5);
		TingDetailActivity a = listen(2);
		// Option 0 on both pages scores 0, which shows no medal.
		answer(a, 0, 0);
		answer(a, 1, 0);
		a.findViewById(R.id.commit).performClick();
		TestResultActivity r = Robolectric.setupActivity(TestResultActivity.class);
		assertEquals("0分", ((TextView) r.findViewById(R.id.textView)).getText().toString());
		assertEquals(View.GONE, r.findViewById(R.id.zhang).getVisibility());

		// Audio that cannot be prepared leaves no player; the progress bar still takes a drag
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		TingDetailActivity c = Robolectric.buildActivity(TingDetailActivity.class, a.getIntent()).setup().get();
		TestSupport.waitFor(() -> ((TextView) c.findViewById(R.id.subTitle)).length() > 0);
		assertTrue(player(c) == null);
		View bar = c.findViewById(R.id.playBar);
		// A press and release in the middle of the bar must be handled with no player present.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));

		Utils.TingInfo info = new Utils.TingInfo();
		info.id = 3;
		final TingDetailActivity b = Robolectric.buildActivity(TingDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TingDetailActivity.class).putExtra("TingInfo", info)).setup().get();
		TestSupport.waitFor(b::isFinishing);
		// An item that was not bought closes its screen and leaves its folder empty.
		assertFalse(new File(Utils.GetTingChildPath(info)).list().length > 0);

		Utils.TingInfo silent = new Utils.TingInfo(), closed = new Utils.TingInfo();
		// Item 7 is bought but has no audio yet, so its download fails with a toast.
		silent.id = 7; // no audio yet
		closed.id = 4;
		for (Utils.TingInfo i : new Utils.TingInfo[] { silent, closed }) {
			NetWork.NetWorkBuyTing buy = new NetWork.NetWorkBuyTing();
			buy.tingInfo = i;
			TestSupport.run(buy);
		}
		Robolectric.buildActivity(TingDetailActivity.class, new Intent().putExtra("TingInfo", silent)).setup();
		TestSupport.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// AsyncTask work waits on this executor until runAll, so the test decides when each step
		// runs.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<TingDetailActivity> leaving = Robolectric.buildActivity(TingDetailActivity.class,
				new Intent().putExtra("TingInfo", closed)).setup();
		// The first runAll lets the detail fetch finish, and idling then shows the download
		// dialog. The download task is only queued at that point.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle(); // the detail is in: the download waits to run
		Dialog download = ShadowDialog.getLatestDialog();
		// The screen is closed before the queued download runs. Closing must dismiss the dialog.
		leaving.pause().stop().destroy();
		assertFalse(download.isShowing());
		// The second runAll lets the queued download run after the screen is gone. reset then puts
		// back the normal executor for later tests.
		background.runAll();
		ShadowPausedAsyncTask.reset();
		assertEquals(0, new File(Utils.GetTingChildPath(closed)).list().length); // it stopped
	}
}
