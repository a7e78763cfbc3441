// Stands in for the Umeng social SDK's share message: text and media (no weibo id or location
// is ever set here).
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMediaObject;

public class UMShareMsg {
	public String mText;
	public String mWeiBoId;
	public Object mLocation;
	private final UMediaObject mMedia;

	public UMShareMsg(String text, UMediaObject media) {
		mText = text;
		mMedia = media;
	}

	public UMediaObject getMedia() {
		return mMedia;
	}
}
