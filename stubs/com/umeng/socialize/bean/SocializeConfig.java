// Stands in for the Umeng social SDK's share configuration: the platforms a share goes to.
package com.umeng.socialize.bean;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
	private final List<SHARE_MEDIA> mPlatforms = new ArrayList<SHARE_MEDIA>();

	/** Mail and SMS are not share targets of the stand-in. */
	public void setShareMail(boolean on) {
	}

	public void setShareSms(boolean on) {
	}

	public void setPlatforms(SHARE_MEDIA... platforms) {
		mPlatforms.clear();
		mPlatforms.addAll(Arrays.asList(platforms));
	}

	/** Moves the given platforms to the front, in this order. */
	public void setPlatformOrder(SHARE_MEDIA... order) {
		for (int i = order.length - 1; i >= 0; i--) {
			if (mPlatforms.remove(order[i])) {
				mPlatforms.add(0, order[i]);
			}
		}
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
		mPlatforms.removeAll(Arrays.asList(platforms));
	}

	/** The platforms, lower case and comma separated, e.g. "sina,weixin". */
	public String getPlatforms() {
		StringBuilder names = new StringBuilder();
		for (SHARE_MEDIA p : mPlatforms) {
			names.append(names.length() == 0 ? "" : ",").append(p.name().toLowerCase());
		}
		return names.toString();
	}

	public UMWXHandler supportWXPlatform(Context context, String appId, String contentUrl) {
		// Ignores its arguments and registers nothing, unlike Umeng's, which adds WeChat as a
		// share target for appId.
		return new UMWXHandler();
	}

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String contentUrl) {
		return new UMWXHandler();
	}

	/** The QQ sign-in of the stand-in needs no QQ app. */
	public void supportQQPlatform(Activity activity, String appId, String targetUrl) {
	}

	/** The stand-in's sign-in opens no SSO screen, so no result ever waits for a handler. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
