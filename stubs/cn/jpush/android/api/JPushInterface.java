// Stands in for the JPush client: a device id made once per install and kept; init and the alias
// are accepted (no push server can be reached).
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
	/**
	 * Does nothing in this stub, whereas JPush's init starts its push service.
	 */
	public static void init(Context context) {
	}

	public static String getUdid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
		String udid = prefs.getString("udid", null);
		if (udid == null) {
			udid = UUID.randomUUID().toString();
			prefs.edit().putString("udid", udid).commit();
		}
		return udid;
	}

	/** The app passes no callback. */
	public static void setAlias(Context context, String alias, Object callback) {
	}
}
