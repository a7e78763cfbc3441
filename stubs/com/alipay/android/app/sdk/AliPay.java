// Stands in for the Alipay client: every payment answers unpaid (resultStatus 4000); only a
// test's own call to payNext() makes the next one answer paid (resultStatus 9000).
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

public class AliPay {
	private static final AtomicBoolean sPayNext = new AtomicBoolean();

	public AliPay(Activity activity, Handler handler) {
	}

	/** For tests only: the next pay() answers paid. */
	public static void payNext() {
		sPayNext.set(true);
	}

	/**
	 * Answers at once and shows no payment screen, which Alipay's pay does.
	 */
	public String pay(String orderInfo) {
		if (sPayNext.getAndSet(false)) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={4000};memo={未支付：此处没有支付宝};result={}";
	}
}
