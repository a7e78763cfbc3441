// Stands in for the Baidu statistics SDK: nothing is recorded or sent, so every call does nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void setSessionTimeOut(int seconds) {
	}

	public static void setOn(Context context, int what) {
	}

	public static void setLogSenderDelayed(int seconds) {
	}

	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int hours,
			boolean wifiOnly) {
	}

	public static void setDebugOn(boolean on) {
	}

	/**
	 * Records nothing here, while Baidu's onResume counts the session.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
