/*
 * Walks SettingActivity's options in order for a logged-in user. It toggles the push flag and
 * picks an identity from a dialog. It sends feedback through FeedbackActivity and checks that the
 * stub server stored it. It then opens About and confirms log out. The dialogs are answered
 * through their buttons, and the main looper is idled so that work posted by the clicks runs
 * before the assertions.
 */
package com.tl.tianli100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tl.TestSupport;
import com.tl.utility.Utils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.Server;

@RunWith(TestSupport.Runner.class)
public class SettingActivityTest {
	/** Push flag, identity, feedback kept by the server, about, log out. */
	@Test
	public void settings() throws Exception {
		TestSupport.startServer();
		TestSupport.login("sue");
		SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
		// The flag is read first, so the test asserts a flip whatever the stored starting value
		// is.
		boolean push = Utils.getPush(a);
		a.findViewById(R.id.CheckBox).performClick();
		assertEquals(!push, Utils.getPush(a));

		a.findViewById(R.id.layout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The dialog's result is applied through posted main-thread work, so the looper is drained
		// before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Utils.identity);
		assertEquals("初中生", ((TextView) a.findViewById(R.id.textViewIdentity)).getText().toString());

		a.findViewById(R.id.textViewFeedback).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
		((EditText) f.findViewById(R.id.edit_feedback)).setText("题目太少");
		((EditText) f.findViewById(R.id.edit_email)).setText("sue@example.com");
		f.findViewById(R.id.nav_send).performClick();
		// The feedback screen finishes once the send completes, so finishing marks that the server
		// has the entry.
		TestSupport.waitFor(f::isFinishing);
		JSONArray kept = new JSONArray(Server.dump("feedback"));
		// The last stored entry holds the feedback text and the email joined with nothing between
		// them.
		assertEquals("题目太少sue@example.com", kept.getJSONObject(kept.length() - 1).getString("content"));

		a.findViewById(R.id.textViewAbout).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a.findViewById(R.id.quit).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Utils.GetUserInfo());
		assertEquals("", Utils.getUser(a));
		assertEquals(View.GONE, a.findViewById(R.id.quit).getVisibility());
	}
}
