/*
 * Helpers for Robolectric tests that drive the app against a stub server running in the same JVM.
 * The Runner keeps the server's classes shared across sandboxes; startServer starts it; login and
 * run go through the app's own network tasks; waitFor pumps the main looper so background results
 * reach the UI. Tests call startServer first, then login before anything that needs a user.
 */
package com.tl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.tl.tianli100.MainActivity;
import com.tl.tianli100.R;
import com.tl.utility.NetWork.NetWorkLogin;
import com.tl.utility.NetWork.NetWorkRegist;
import com.tl.utility.NetWork.NetWorkTask;
import com.tl.utility.Utils;

import java.util.concurrent.Callable;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import server.Server;

/**
 * For tests against the stub server: run the class with @RunWith(TestSupport.Runner.class), call
 * TestSupport.startServer() (in @Before), log a user in with login(name), run an app task with
 * run(task), open a tab with tab(button), or wait for anything the app does in the background
 * with waitFor(condition).
 */
public class TestSupport {
	/**
	 * Robolectric's runner, but the server's classes (package server) stay outside its sandboxes,
	 * so that the running server and the test-only calls on it are one in the whole JVM.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Classes under "server." are loaded by the normal class loader rather than
			// instrumented per sandbox, so their static state is shared.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("server.").build();
		}
	}

	/** Starts the stub server once per JVM, on the port of the setting tl.server. */
	public static void startServer() throws Exception {
		Server.start();
	}

	/** Runs the main looper until condition holds; fails after 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs what background work posted to the main thread, such as onPostExecute,
			// before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			// The check comes after the condition, so a condition true on the last try still
			// passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Executes the task and waits until it has finished (its listener has run). */
	public static <T extends NetWorkTask> T run(final T task) throws Exception {
		task.execute();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// AsyncTask reaches FINISHED only after onPostExecute has returned, so the task's
				// results are in place when run returns.
				return task.getStatus() == AsyncTask.Status.FINISHED;
			}
		});
		return task;
	}

	/** Registers name (password "pw") if new and logs it in through the app's own tasks. */
	public static Utils.UserInfo login(String name) throws Exception {
		// Called for its side effect: prefs records the application context in Utils.sContext,
		// which the login task uses to save the user name, so it must come before run(login).
		Utils.getUser(RuntimeEnvironment.getApplication());
		NetWorkRegist regist = new NetWorkRegist();
		regist.userName = name;
		regist.password = "pw";
		// Its outcome is not checked, so a name already registered still proceeds to login.
		run(regist);
		NetWorkLogin login = new NetWorkLogin();
		login.userName = name;
		login.password = "pw";
		assertEquals(1, run(login).mCode);
		return Utils.GetUserInfo();
	}

	/** Starts MainActivity, 初中 chosen before (the first tab does not ask), and clicks a left-menu button. */
	public static MainActivity tab(int button) {
		Utils.identity = 1;
		// Stored before the activity starts, so it finds an identity already chosen.
		Utils.setIdentity(RuntimeEnvironment.getApplication());
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		((View) a.findViewById(R.id.button_testbook).getParent()).findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}
}
