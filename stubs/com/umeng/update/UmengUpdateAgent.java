// Stands in for the Umeng update SDK: the check finds no newer version, so nothing happens.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void update(Context context) {
	}
}
