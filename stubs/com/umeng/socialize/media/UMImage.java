// Stands in for the Umeng social SDK's image: an http(s) URL, or the path of an image file.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage extends UMediaObject {
	private final String mSource;

	public UMImage(Context context, String source) {
		mSource = source;
	}

	@Override
	public boolean isUrlMedia() {
		return mSource.startsWith("http://") || mSource.startsWith("https://");
	}

	@Override
	public String toUrl() {
		return mSource;
	}

	public String getImageCachePath() {
		return mSource;
	}
}
