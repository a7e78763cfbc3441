// Stands in for the Umeng social SDK's utilities: the app key that share requests carry.
package com.umeng.socialize.common;

import android.content.Context;

public class SocializeUtils {
	/** The manifest holds no Umeng key, so the app is known to the stub server by its package. */
	public static String getAppkey(Context context) {
		return context.getPackageName();
	}
}
