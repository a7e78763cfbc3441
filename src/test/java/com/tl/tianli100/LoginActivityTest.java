package com.tl.tianli100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
	/** A wrong password shows the server's error; the right one logs in and keeps the name. */
	@Test
	public void logsInWithNameAndPassword() throws Exception {
		TestSupport.startServer();
		TestSupport.login("bob");
		Utils.UserLogout();
		final Activity a = Robolectric.setupActivity(LoginActivity.class);
		((EditText) a.findViewById(R.id.editText1)).setText("bob");
		((EditText) a.findViewById(R.id.editText2)).setText("wrong");
		a.findViewById(R.id.nav_right).performClick();
		TestSupport.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) a.findViewById(R.id.editText2)).setText("pw");
		a.findViewById(R.id.nav_right).performClick();
		TestSupport.waitFor(a::isFinishing);
		assertEquals("bob", Utils.GetUserInfo().mUserName);
		assertEquals("bob", Utils.getUser(a));
		a.findViewById(R.id.regist).performClick();
		assertEquals(RegistActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
