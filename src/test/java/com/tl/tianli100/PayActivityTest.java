/*
 * Drives PayActivity's top-up flow against the stub server and the Alipay stub. Pressing pay with
 * no package chosen only toasts. Picking the second package places a server order that the stub
 * answers as unpaid. After AliPay.payNext and a server-side credit, the next pay reports success
 * and the user's points come back from the server.
 */
package com.tl.tianli100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alipay.android.app.sdk.AliPay;
import com.tl.TestSupport;
import com.tl.utility.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.Server;

@RunWith(TestSupport.Runner.class)
public class PayActivityTest {
	/** Unpaid shows Alipay's answer; paid (a test's call) refreshes the points from the server. */
	@Test
	public void topUp() throws Exception {
		TestSupport.startServer();
		TestSupport.login("pam");
		PayActivity a = Robolectric.setupActivity(PayActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listView);
		// Nine package rows must be listed before any choice is made.
		assertEquals(9, list.getAdapter().getCount());
		a.findViewById(R.id.nav_right).performClick();
		assertEquals("请选择您要充值的金额", ShadowToast.getTextOfLatestToast());
		// Position 1 picks the second package, whose order must carry a total_fee of 20.
		list.performItemClick(null, 1, 1);
		a.findViewById(R.id.nav_right).performClick();
		TestSupport.waitFor(() -> "未支付：此处没有支付宝".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.mTask.key.contains("total_fee=\"20\"")); // the server's order for the second package

		// Without this call the stub keeps answering unpaid, so the success path would never be
		// reached.
		AliPay.payNext();
		// The app does not add the points itself. The server is credited here, and the app must
		// then read 100 back.
		Server.creditPoints("pam", 100); // the payment notice
		a.findViewById(R.id.nav_right).performClick();
		TestSupport.waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.waitFor(() -> Utils.GetUserInfo().mUserPoint == 100);
	}
}
