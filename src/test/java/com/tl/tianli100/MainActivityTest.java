/*
 * Robolectric tests of the main activity: switching tabs from the left menu, exiting with a double
 * Back, registering and logging in, QQ sign-in, and checking a saved user name when the app
 * resumes. setUp stores a level of 2, so the first tab shows no level dialog. Several tests use a
 * PausedExecutorService to hold AsyncTasks, so the state between a request and its answer can be
 * inspected. They then run the tasks and idle the main looper. The loaded helper waits until no
 * ProgressDialog is showing, so a test does not end with loads still running.
 */
package com.tl.tianli100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.tl.TestSupport;
import com.tl.utility.GetRoundedImageTask;
import com.tl.utility.Utils;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.Server;

@RunWith(TestSupport.Runner.class)
public class MainActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		Utils.UserLogout();
		Utils.identity = 2; // 高中, so the first tab does not ask
		// Saving the level means later reads through getIdentity see 2 as well, not only the
		// static field.
		Utils.setIdentity(RuntimeEnvironment.getApplication());
	}

	/** Each left-menu button shows its tab and title; Back twice exits. */
	@Test
	public void tabsAndBack() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// buttons, titles and mFragments share one order: index i is tab i.
		int[] buttons = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button_newsFlash, R.id.button5,
				R.id.button_testbook };
		String[] titles = { "天利增值", "正版验证", "i听", "高中题库", "考试快讯", "天利书城", "测试图书" };
		assertTrue(MainActivity.getSlidingMenu().isMenuShowing()); // the start opens the left menu
		for (int i = 0; i < buttons.length; i++) {
			if (i > 0) {
				// nav_left opens the menu again for the next button.
				a.findViewById(R.id.nav_left).performClick();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // tab 1 waits for the keyboard
			}
			assertTrue(MainActivity.getSlidingMenu().isMenuShowing());
			a.viewLeft.findViewById(buttons[i]).performClick();
			assertFalse(MainActivity.getSlidingMenu().isMenuShowing());
			idle();
			assertEquals(titles[i], text(a.viewMain, R.id.nav_title));
			for (int j = 0; j < buttons.length; j++)
				assertEquals(i != j, a.mFragments.get(j).isHidden());
		}
		// Any load still running is allowed to finish before the activity is finished.
		loaded();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	/** From the panel, register in RegistActivity reached from LoginActivity (once more while it turns), then log in. */
	@Test
	public void registerAndLogIn() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().viewRight.findViewById(R.id.loginButton1).performClick();
		Activity login = next(c.get(), LoginActivity.class);
		login.findViewById(R.id.regist).performClick();
		Activity regist = next(login, RegistActivity.class);
		fill(regist, "rex", "pw", "pw2", "rex@example.com");
		regist.findViewById(R.id.nav_right).performClick();
		// The password mismatch is caught locally, so the toast is there without waiting.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		fill(regist, "rex", "pw", "pw", "rex@example.com");
		regist.findViewById(R.id.nav_right).performClick();
		TestSupport.waitFor(regist::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		PausedExecutorService background = new PausedExecutorService();
		// AsyncTasks now queue in the paused executor until runAll, which keeps the registration
		// request pending across the recreate.
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<RegistActivity> turned = Robolectric.buildActivity(RegistActivity.class).setup();
		fill(turned.get(), "roy", "pw", "pw", "roy@example.com");
		turned.get().findViewById(R.id.nav_right).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		turned.recreate(); // turned while the request runs: its dialog goes with the old screen
		assertFalse(wait.isShowing());
		// Clears the first registration's toast, so the wait below only sees the toast from the
		// held request.
		ShadowToast.reset();
		background.runAll();
		// Restores normal AsyncTask execution for the rest of the test.
		ShadowPausedAsyncTask.reset();
		TestSupport.waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
		fill(login, "rex", "pw");
		login.findViewById(R.id.nav_right).performClick();
		TestSupport.waitFor(login::isFinishing);
		Utils.UserInfo before = Utils.GetUserInfo();
		c.pause().resume(); // checks the saved name: wait for the answer
		// Compared by identity: the check replaces the UserInfo object when its answer comes back.
		TestSupport.waitFor(() -> Utils.GetUserInfo() != before);
		assertEquals("rex", text(c.get().viewRight, R.id.textViewAcount));
		loaded();
	}

	/** QQ sign-in stand-in, then NetWorkLogin with its openID and the JPush id as sip. */
	@Test
	public void qqLogIn() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.nav_right).performClick();
		assertEquals(View.VISIBLE, a.viewUnLogin.getVisibility());
		a.viewRight.findViewById(R.id.loginButton2).performClick();
		// Waits for both the stored user and the logged-in panel.
		TestSupport.waitFor(() -> Utils.GetUserInfo() != null && a.viewLogin.getVisibility() == View.VISIBLE);
		String name = Utils.GetUserInfo().mUserName;
		assertEquals(name, text(a.viewRight, R.id.textViewAcount));
		assertEquals("可用消费点  0点", text(a.viewRight, R.id.textViewDot1));
		JSONArray users = new JSONArray(Server.dump("users"));
		String sip = JPushInterface.getUdid(a.getApplicationContext());
		// The newest user on the server is the one QQ sign-in just created; its sip is the
		// device's JPush id, and the user name is "qq" followed by its openID.
		assertEquals(sip, users.getJSONObject(users.length() - 1).getString("sip"));
		assertEquals("qq" + users.getJSONObject(users.length() - 1).getString("openID"), name);
		loaded();
	}

	/** A saved name shows 离线浏览 until NetWorkCheckLogin brings back face, name and points. */
	@Test
	public void resumeChecksSavedName() throws Exception {
		TestSupport.login("ann");
		Server.creditPoints("ann", 30);
		Utils.UserLogout(); // a new start keeps only the saved name
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("离线浏览", text(a.viewRight, R.id.textViewAcount));
		// Finished tasks can queue further tasks, so running and idling repeat until nothing is
		// left.
		while (background.hasQueuedTasks()) {
			background.runAll();
			idle();
		}
		ShadowPausedAsyncTask.reset();
		a.findViewById(R.id.nav_right).performClick();
		assertEquals("ann", text(a.viewRight, R.id.textViewAcount));
		assertEquals("可用消费点  30点", text(a.viewRight, R.id.textViewDot1));
		ImageView face = (ImageView) a.viewRight.findViewById(R.id.imageViewFace);
		TestSupport.waitFor(() -> face.getDrawable() != null);
		loaded();

		// The face view asks for an uncached url, then for the cached face before that one comes:
		// the face stays. Corners of 8 px come to a view not laid out yet.
		String url = Utils.GetUserInfo().mUserFace;
		ImageView card = new ImageView(a);
		ShadowPausedAsyncTask.overrideExecutor(background);
		GetRoundedImageTask.LoadImage(url.replace("face.png", "app_card.png"), card, 8);
		GetRoundedImageTask.LoadImage(url.replace("face.png", "app_cover1.png"), face, 0);
		GetRoundedImageTask.LoadImage(url, face, 0);
		// Captured before any background task runs, so assertSame below shows that the
		// later-finishing request for the other image did not replace it.
		Bitmap own = ((BitmapDrawable) face.getDrawable()).getBitmap();
		background.runAll();
		idle();
		ShadowPausedAsyncTask.reset();
		assertSame(own, ((BitmapDrawable) face.getDrawable()).getBitmap());
		assertNotNull(((BitmapDrawable) card.getDrawable()).getBitmap());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the tabs' first loads: every progress dialog closed. */
	static void loaded() throws Exception {
		TestSupport.waitFor(() -> {
			// Any showing ProgressDialog means a load is still running; other dialogs do not
			// count.
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d instanceof android.app.ProgressDialog)
					return false;
			return true;
		});
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static Activity next(Activity from, Class<? extends Activity> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// The expected activity is built and set up from the captured intent.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static void fill(Activity a, String... texts) {
		// Texts go into editText1 to editText4 in order; passing fewer leaves the other fields as
		// they were.
		int[] ids = { R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4 };
		for (int i = 0; i < texts.length; i++)
			((EditText) a.findViewById(ids[i])).setText(texts[i]);
	}
}
