/*
 * Checks that logging in with a wrong password on the login screen shows the server's error toast,
 * leaves no user logged in and keeps the screen open.
 */
package com.tl.tianli100;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import com.tl.TestSupport;
import com.tl.utility.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(TestSupport.Runner.class)
public class LoginActivityTest {
	/** A wrong password shows the server's error and logs nobody in. */
	@Test
	public void wrongPasswordRefused() throws Exception {
		TestSupport.startServer();
		// Logging in creates the account, and logging out then clears the user, so the screen
		// starts from no session.
		TestSupport.login("bob");
		Utils.UserLogout();
		final Activity a = Robolectric.setupActivity(LoginActivity.class);
		((EditText) a.findViewById(R.id.editText1)).setText("bob");
		((EditText) a.findViewById(R.id.editText2)).setText("wrong");
		a.findViewById(R.id.nav_right).performClick();
		TestSupport.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Utils.GetUserInfo());
		assertFalse(a.isFinishing());
	}
}
