// Stands in for the Umeng social SDK's media: given by URL, or held here.
package com.umeng.socialize.media;

public abstract class UMediaObject {
	public abstract boolean isUrlMedia();

	public abstract String toUrl();
}
