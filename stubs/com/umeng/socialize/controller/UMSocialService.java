// Stands in for the Umeng social SDK's social service: the share sends the text and image set here
// through the SDK's share request (com.umeng.socialize.a.v) to the stub server; the QQ sign-in
// answers with this install's own stable user id.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.umeng.socialize.a.v;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMediaObject;

import java.io.IOException;
import java.util.UUID;

public class UMSocialService {
	private final SocializeEntity mEntity;
	private final SocializeConfig mConfig = new SocializeConfig();
	private String mText;
	private UMediaObject mMedia;

	UMSocialService(SocializeEntity entity) {
		mEntity = entity;
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void setShareContent(String text) {
		mText = text;
	}

	public void setShareMedia(UMediaObject media) {
		mMedia = media;
	}

	/** Shares to the configured platforms at once (there is no panel), off the UI thread. */
	public void openShare(Activity activity, boolean forceSso) {
		// forceSso goes unused: this stub never signs in before sharing, where the Umeng SDK can
		// first use a platform's single sign-on.
		final v request = new v(activity.getApplicationContext(), mEntity, mConfig.getPlatforms(),
				null, new UMShareMsg(mText, mMedia));
		new Thread() {
			@Override
			public void run() {
				try {
					com.umeng.socialize.a.a.e answer = request.c();
					Log.i("UMSocialService", "share: " + answer.mStCode + " " + answer.mBody);
				} catch (IOException ex) {
					Log.w("UMSocialService", "share failed", ex);
				}
			}
		}.start();
	}

	/** Only the QQ sign-in is stood in for; its user id is made once per install and kept. */
	public void doOauthVerify(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		// Any other platform fails with onError here, where the Umeng SDK signs in with each
		// platform it supports.
		if (platform != SHARE_MEDIA.QQ) {
			listener.onError(new SocializeException("no sign-in with " + platform), platform);
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE);
		String uid = prefs.getString("qq_uid", null);
		if (uid == null) {
			uid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			prefs.edit().putString("qq_uid", uid).commit();
		}
		Bundle value = new Bundle();
		value.putString("uid", uid);
		listener.onComplete(value, platform);
	}
}
